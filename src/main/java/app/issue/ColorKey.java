package app.issue;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * A color named by the look and feel's defaults, read when it is needed so that a theme change
 * is followed.
 */
public class ColorKey {
  public static final ColorKey FOREGROUND = new ColorKey("Label.foreground", Color.BLACK);
  public static final ColorKey TEXT_FOREGROUND = new ColorKey("TextField.foreground", Color.BLACK);

  private final String uiName;
  private final Color fallback;

  ColorKey(String uiName, Color fallback) {
    this.uiName = uiName;
    this.fallback = fallback;
  }

  public Color getColor() {
    Color color = uiName == null ? null : UIManager.getColor(uiName);
    return color != null ? color : fallback;
  }
}
