package app.issue;

import java.awt.Color;

/**
 * The color that a user's entries are shown in.
 */
public final class UserColor {
  public static final UserColor DEFAULT = new UserColor(Color.BLACK);

  private final Color color;

  public UserColor(Color color) {
    this.color = color;
  }

  public Color getColor() {
    return color;
  }
}
