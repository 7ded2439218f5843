package app.issue;

import java.awt.Color;

/**
 * Makes color keys from other keys.
 */
public class ColorKeys {
  private ColorKeys() {
  }

  /**
   * A key of its own that gives the color of the base key.
   */
  public static ColorKey derived(final ColorKey base) {
    return new ColorKey(null, null) {
      public Color getColor() {
        return base.getColor();
      }
    };
  }

  /**
   * The look and feel's color under uiName when it has one, else the color of the base key.
   */
  public static ColorKey withUiDefault(final ColorKey base, String uiName) {
    return new ColorKey(uiName, null) {
      public Color getColor() {
        Color color = super.getColor();
        return color != null ? color : base.getColor();
      }
    };
  }
}
