package app.issue;

/**
 * How a header row of a panel is drawn; the plain style is the default and the only one.
 */
public final class PanelStyle {
  public static final PanelStyle DEFAULT = new PanelStyle();

  private PanelStyle() {
  }
}
