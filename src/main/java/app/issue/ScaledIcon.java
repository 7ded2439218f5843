/*
 * Wraps an icon and reports its size multiplied by the scale, then paints it through a scaled copy
 * of the graphics so the wrapped icon draws at its own size.
 */
package app.issue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * An icon drawn at a scale of another, such as 0.75 for three quarters of its size.
 */
public class ScaledIcon implements Icon {
  private final Icon icon;
  private final float scale;

  public ScaledIcon(Icon icon, float scale) {
    this.icon = icon;
    this.scale = scale;
  }

  public int getIconWidth() {
    // Rounded to the nearest pixel, for example a 16-pixel icon at scale 0.75 gives 12.
    return Math.round(icon.getIconWidth() * scale);
  }

  public int getIconHeight() {
    return Math.round(icon.getIconHeight() * scale);
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Translating and scaling a copy keeps them out of the caller's graphics. Translating before
    // scaling keeps x and y in unscaled pixels.
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.translate(x, y);
      g2.scale(scale, scale);
      GraphicsUtils.setupRendering(g2);
      icon.paintIcon(c, g2, 0, 0);
    } finally {
      g2.dispose();
    }
  }
}
