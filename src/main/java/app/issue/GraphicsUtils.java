/*
 * Sets a Graphics up for smoother drawing; only a Graphics2D takes rendering hints, so any other
 * graphics is left as it is.
 */
package app.issue;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class GraphicsUtils {
  /**
   * Turns on antialiasing of shapes and text.
   */
  public static void setupRendering(Graphics g) {
    if (!(g instanceof Graphics2D))
      return;
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  }
}
