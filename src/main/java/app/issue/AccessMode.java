package app.issue;

/**
 * Whether the program may change issues, or only show them.
 */
public enum AccessMode {
  READ_WRITE, READ_ONLY
}
