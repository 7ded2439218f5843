package app.issue;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Collection;

/**
 * Shows the value of a field as staged in a session: the text and whether it takes several lines.
 * Numbers and dates are formatted with the given formats.
 */
public interface Renderer {
  /**
   * Shows nothing.
   */
  Renderer NONE = new TextRenderer(false) {
    public boolean hasValue(Collection values) {
      return false;
    }

    public Pair render(SessionContext session, FilterOperator operator, NumberFormat numberFormat, DateFormat dateFormat, boolean shortForm) {
      return null;
    }
  };

  /**
   * Shows the value on one line.
   */
  Renderer TEXT = new TextRenderer(false);

  /**
   * Shows the value as text that may take several lines, unless the short form is asked for.
   */
  Renderer LONG_TEXT = new TextRenderer(true);

  boolean hasValue(Collection values);

  /**
   * The text, or null when there is no value, paired with whether it takes several lines.
   */
  Pair render(SessionContext session, FilterOperator operator, NumberFormat numberFormat, DateFormat dateFormat, boolean shortForm);

  class TextRenderer implements Renderer {
    private final boolean multiline;

    TextRenderer(boolean multiline) {
      this.multiline = multiline;
    }

    public boolean hasValue(Collection values) {
      return values != null && !values.isEmpty();
    }

    public Pair render(SessionContext session, FilterOperator operator, NumberFormat numberFormat, DateFormat dateFormat, boolean shortForm) {
      Object value = operator.getValue(session);
      if (value == null)
        return null;
      String text;
      if (value instanceof Number && numberFormat != null)
        text = numberFormat.format(value);
      else if (value instanceof java.util.Date && dateFormat != null)
        text = dateFormat.format((java.util.Date) value);
      else
        text = String.valueOf(value);
      return Pair.create(text, Boolean.valueOf(multiline && !shortForm));
    }
  }
}
