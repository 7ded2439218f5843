package app.issue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * Size arithmetic for layouts.
 */
public class DimensionUtil {
  private DimensionUtil() {
  }

  public static Dimension add(Dimension a, Dimension b) {
    return new Dimension(a.width + b.width, a.height + b.height);
  }

  /**
   * The room that the containers from the component's parent up to the outer one take around it:
   * the sum of their insets. Zero when outer does not hold the component.
   */
  public static Dimension getDecorationSize(Component component, Container outer) {
    Dimension result = new Dimension();
    for (Container c = component.getParent(); c != null; c = c.getParent()) {
      Insets insets = c.getInsets();
      result.width += insets.left + insets.right;
      result.height += insets.top + insets.bottom;
      if (c == outer)
        return result;
    }
    return new Dimension();
  }
}
