package app.issue;

import java.awt.Color;

/**
 * Text colors of the forms, and the color arithmetic that the HTML views need.
 */
public class Colors {
  public static final Color ERROR = new Color(0xCC, 0x00, 0x00);
  public static final Color HINT_TEXT = Color.GRAY;

  private Colors() {
  }

  /**
   * The color as "#rrggbb".
   */
  public static String toHex(Color color) {
    return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }

  /**
   * Mixes the two colors: share 0 gives the first, 1 the second.
   */
  public static Color blend(Color first, Color second, float share) {
    return new Color(mix(first.getRed(), second.getRed(), share), mix(first.getGreen(), second.getGreen(), share),
      mix(first.getBlue(), second.getBlue(), share));
  }

  private static int mix(int a, int b, float share) {
    return Math.round(a + (b - a) * share);
  }
}
