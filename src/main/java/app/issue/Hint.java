package app.issue;

import javax.swing.Icon;

/**
 * An icon column's mark: the icon, its alignment and the tooltip shown over it.
 */
public final class Hint {
  final Icon icon;
  final int alignment;
  final String tooltip;

  public Hint(Icon icon, int alignment, String tooltip) {
    this.icon = icon;
    this.alignment = alignment;
    this.tooltip = tooltip;
  }
}
