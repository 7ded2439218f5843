package app.issue;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icons of one size in a row of slots, with a gap between slots and margins at both ends; a null
 * icon leaves its slot empty. The width depends on the slots alone, not on the icons.
 */
public class IconStrip implements Icon {
  private final int size;
  private final int top;
  private final int gap;
  private final int left;
  private final int right;
  private final Icon[] icons;

  private IconStrip(int size, int top, int gap, int left, int right, Icon[] icons) {
    this.size = size;
    this.top = top;
    this.gap = gap;
    this.left = left;
    this.right = right;
    this.icons = icons;
  }

  public static IconStrip create(int size, int top, int gap, int left, int right, Icon[] icons) {
    return new IconStrip(size, top, gap, left, right, icons);
  }

  public int getIconWidth() {
    return left + icons.length * size + Math.max(0, icons.length - 1) * gap + right;
  }

  public int getIconHeight() {
    return top + size;
  }

  /**
   * The slot at x, or -1 in a margin, a gap or outside the strip.
   */
  public int indexAt(int x) {
    int offset = x - left;
    if (offset < 0)
      return -1;
    int index = offset / (size + gap);
    if (index >= icons.length || offset - index * (size + gap) >= size)
      return -1;
    return index;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (int i = 0; i < icons.length; i++) {
      if (icons[i] != null)
        icons[i].paintIcon(c, g, x + left + i * (size + gap), y + top);
    }
  }
}
