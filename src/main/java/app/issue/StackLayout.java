package app.issue;

import java.awt.GridLayout;

/**
 * Lays components out one after another in a column or a row, gap pixels apart, each as large as
 * the largest.
 */
public class StackLayout extends GridLayout {
  public static final int VERTICAL = 0;
  public static final int HORIZONTAL = 1;

  public StackLayout(int orientation, int gap, boolean fill) {
    super(orientation == VERTICAL ? 0 : 1, orientation == VERTICAL ? 1 : 0, gap, gap);
  }
}
