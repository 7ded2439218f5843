package app.issue;

/**
 * How the forms lay out their rows.
 */
public enum LayoutStyle {
  DEFAULT
}
