package app.issue;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

/**
 * String helpers for search and field values.
 */
public class StringUtils2 {
  /**
   * Plain notation without trailing zeros: 1.50 gives "1.5", 1E+3 gives "1000".
   */
  public static String format(BigDecimal value) {
    return value.stripTrailingZeros().toPlainString();
  }

  public static String join(Collection values, String separator) {
    StringBuilder b = new StringBuilder();
    for (Iterator i = values.iterator(); i.hasNext();) {
      b.append(i.next());
      if (i.hasNext())
        b.append(separator);
    }
    return b.toString();
  }
}
