package app.issue;

import java.util.Iterator;
import java.util.List;

/**
 * The text that sums up the value a bulk-edit field sets: the value's name, or the names of the
 * values of a list, "None" when there is none.
 */
class SummaryFormatter {
  public static String formatValue(FilterOperator field, FieldValue2 value, List fieldList, List fieldOptions) {
    return value == null ? FieldValue2.NONE.getName() : value.getName();
  }

  public static String formatList(FilterOperator field, List values, List fieldList, List fieldOptions) {
    if (values == null || values.isEmpty())
      return FieldValue2.NONE.getName();
    StringBuffer result = new StringBuffer();
    for (Iterator ii = values.iterator(); ii.hasNext();) {
      Object value = ii.next();
      if (result.length() > 0)
        result.append(", ");
      result.append(value instanceof FieldValue2 ? ((FieldValue2) value).getName() : String.valueOf(value));
    }
    return result.toString();
  }
}
