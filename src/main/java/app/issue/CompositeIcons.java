package app.issue;

import java.awt.Component;
import java.awt.Graphics;
import java.util.List;

import javax.swing.Icon;

/**
 * Icons drawn side by side as one icon.
 */
public class CompositeIcons {
  /**
   * The icons in list order, gap pixels apart, each shifted down by top pixels.
   */
  public static Icon create(final int gap, final int top, List icons) {
    final Icon[] all = (Icon[]) icons.toArray(new Icon[icons.size()]);
    return new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
        for (Icon icon : all) {
          icon.paintIcon(c, g, x, y + top);
          x += icon.getIconWidth() + gap;
        }
      }

      public int getIconWidth() {
        int width = 0;
        for (Icon icon : all)
          width += icon.getIconWidth();
        return width + Math.max(0, all.length - 1) * gap;
      }

      public int getIconHeight() {
        int height = 0;
        for (Icon icon : all)
          height = Math.max(height, icon.getIconHeight());
        return height + top;
      }
    };
  }
}
