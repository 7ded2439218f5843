package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Cell renderers for field values shown in the issue viewer.
 */
public class Renderers {
  /**
   * Each element of a list with the default renderer, separated by commas.
   */
  public static final CellRenderer LIST = listRenderer(defaultRenderer());

  public static CellRenderer defaultRenderer() {
    return CellRenderer.DEFAULT;
  }

  /**
   * Renders a collection or array value element by element, separated by commas; any other value
   * as one element.
   */
  public static CellRenderer listRenderer(final CellRenderer elementRenderer) {
    return new CellRenderer() {
      public void render(CellState state, CellCanvas canvas, Object value) {
        if (value instanceof Object[])
          value = Arrays.asList((Object[]) value);
        if (!(value instanceof Collection)) {
          elementRenderer.render(state, canvas, value);
          return;
        }
        for (Iterator ii = ((Collection) value).iterator(); ii.hasNext();) {
          elementRenderer.render(state, canvas, ii.next());
          if (ii.hasNext())
            canvas.appendText(", ");
        }
      }
    };
  }
}
