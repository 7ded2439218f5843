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

  /**
   * The value's text, or the given text when there is no value.
   */
  public static CellRenderer textRenderer(final String emptyText) {
    return new CellRenderer() {
      public void render(CellState state, CellCanvas canvas, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        canvas.appendText(text.length() == 0 ? emptyText : text);
      }
    };
  }

  /**
   * The elements of a collection or array value with the separator between them, or the given
   * text when there are none.
   */
  public static CellRenderer listRenderer(final String emptyText, final String separator) {
    return new CellRenderer() {
      public void render(CellState state, CellCanvas canvas, Object value) {
        if (value instanceof Object[])
          value = Arrays.asList((Object[]) value);
        if (value != null && !(value instanceof Collection))
          value = Arrays.asList(value);
        if (value == null || ((Collection) value).isEmpty()) {
          canvas.appendText(emptyText);
          return;
        }
        for (Iterator ii = ((Collection) value).iterator(); ii.hasNext();) {
          canvas.appendText(String.valueOf(ii.next()));
          if (ii.hasNext())
            canvas.appendText(separator);
        }
      }
    };
  }

  /**
   * The renderer draws the label that the extractor takes from the value.
   */
  public static CellRenderer withLabel(final CellRenderer renderer, final FieldSetSource labels) {
    return new CellRenderer() {
      public void render(CellState state, CellCanvas canvas, Object value) {
        renderer.render(state, canvas, labels.convert(value));
      }
    };
  }

  /**
   * A field key as its name.
   */
  public static CellRenderer keyRenderer() {
    return new CellRenderer() {
      public void render(CellState state, CellCanvas canvas, Object value) {
        if (value instanceof FieldType)
          canvas.appendText(((FieldType) value).getName());
        else if (value != null)
          canvas.appendText(String.valueOf(value));
      }
    };
  }
}
