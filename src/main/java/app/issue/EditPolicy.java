package app.issue;

/**
 * Whether the user may edit a field of a descriptor.
 */
public enum EditPolicy {
  READ_ONLY
}
