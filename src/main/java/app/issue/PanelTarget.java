package app.issue;

import java.awt.Container;
import java.awt.Insets;

/**
 * The container whose children a grid lays out, inside its insets.
 */
public class PanelTarget {
  private final Container container;

  public PanelTarget(Container container) {
    this.container = container;
  }

  public int getX() {
    return container.getInsets().left;
  }

  public int getY() {
    return container.getInsets().top;
  }

  public int getWidth() {
    Insets insets = container.getInsets();
    return container.getWidth() - insets.left - insets.right;
  }
}
