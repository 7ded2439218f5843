/*
 * Lays the visible children of a container out left to right, each at its preferred width and
 * stretched to the container's inner height; hidden children take no space, and the minimum size
 * is the preferred size.
 */
package app.issue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out in one row, each at its preferred width and the row's height.
 */
public class LineLayout implements LayoutManager {
  public static final int HORIZONTAL = 0;

  public LineLayout(int orientation) {
    // Only HORIZONTAL passes; with assertions off, any value is accepted and the row is still
    // horizontal.
    assert orientation == HORIZONTAL : orientation;
  }

  public void addLayoutComponent(String name, Component comp) {
  }

  public void removeLayoutComponent(Component comp) {
  }

  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible())
        continue;
      Dimension size = c.getPreferredSize();
      width += size.width;
      height = Math.max(height, size.height);
    }
    // Example: visible children of 30x10 and 50x20 with insets of 2 on each side give 84x24.
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int x = insets.left;
    // Every child takes the container's height; widths are not shrunk when the container is
    // narrower than their sum.
    int height = parent.getHeight() - insets.top - insets.bottom;
    for (Component c : parent.getComponents()) {
      if (!c.isVisible())
        continue;
      int width = c.getPreferredSize().width;
      c.setBounds(x, insets.top, width, height);
      x += width;
    }
  }
}
