package app.issue;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that takes no room and paints nothing; it marks "no icon" where null means "not yet
 * known".
 */
public final class NullIcon implements Icon {
  public static final NullIcon INSTANCE = new NullIcon();

  private NullIcon() {
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  public int getIconWidth() {
    return 0;
  }

  public int getIconHeight() {
    return 0;
  }
}
