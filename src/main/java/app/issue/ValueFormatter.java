package app.issue;

import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * Formats the value of a field for display: the text and, when links are allowed, the link that
 * goes with it.
 */
public interface ValueFormatter {
  ComponentPair format(SessionContext context, FilterOperator field, NumberFormat timeFormat, DateFormat dateFormat,
    boolean allowLinks);
}
