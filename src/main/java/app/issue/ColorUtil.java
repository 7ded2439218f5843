package app.issue;

import java.awt.Color;

/**
 * Color arithmetic for the forms.
 */
public class ColorUtil {
  /**
   * The color part of the way from the first to the second: 0 gives the first, 1 the second.
   */
  public static Color blend(Color from, Color to, float part) {
    float rest = 1 - part;
    return new Color(Math.round(from.getRed() * rest + to.getRed() * part),
      Math.round(from.getGreen() * rest + to.getGreen() * part),
      Math.round(from.getBlue() * rest + to.getBlue() * part),
      Math.round(from.getAlpha() * rest + to.getAlpha() * part));
  }
}
