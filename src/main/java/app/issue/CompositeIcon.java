package app.issue;

import java.awt.Component;
import java.awt.Graphics;
import java.util.List;

import javax.swing.Icon;

/**
 * Several icons painted side by side, left to right, centred vertically, with a gap between them.
 */
public class CompositeIcon implements Icon {
  private final Icon[] icons;
  private final int gap;
  private final int yOffset;

  private CompositeIcon(Icon[] icons, int gap, int yOffset) {
    this.icons = icons;
    this.gap = gap;
    this.yOffset = yOffset;
  }

  /**
   * gap is the space between two icons, yOffset moves all of them down.
   */
  public static CompositeIcon create(int gap, int yOffset, List icons) {
    return new CompositeIcon((Icon[]) icons.toArray(new Icon[icons.size()]), gap, yOffset);
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    int height = getIconHeight();
    for (int i = 0; i < icons.length; i++) {
      icons[i].paintIcon(c, g, x, y + yOffset + (height - yOffset - icons[i].getIconHeight()) / 2);
      x += icons[i].getIconWidth() + gap;
    }
  }

  public int getIconWidth() {
    int width = 0;
    for (int i = 0; i < icons.length; i++)
      width += icons[i].getIconWidth() + (i > 0 ? gap : 0);
    return width;
  }

  public int getIconHeight() {
    int height = 0;
    for (int i = 0; i < icons.length; i++)
      height = Math.max(height, icons[i].getIconHeight());
    return height + yOffset;
  }
}
