package app.issue;

/**
 * The styles of the panels of a form; a compact panel is drawn in the plain style, the only one.
 */
class PanelStyles {
  public static final PanelStyle COMPACT = PanelStyle.DEFAULT;
}
