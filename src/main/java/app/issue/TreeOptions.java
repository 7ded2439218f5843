package app.issue;

/**
 * Plain stand-in for the host program's options of a navigation tree node; DEFAULT leaves them as
 * the host sets them.
 */
public enum TreeOptions {
  DEFAULT
}
