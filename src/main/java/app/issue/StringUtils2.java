package app.issue;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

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

  /**
   * The builder's text, or null for a null builder.
   */
  public static String asString(StringBuilder builder) {
    return builder == null ? null : builder.toString();
  }

  /**
   * Appends the text to the builder; a null builder gives a new one.
   */
  public static StringBuilder append(StringBuilder builder, CharSequence text) {
    if (builder == null)
      builder = new StringBuilder();
    return builder.append(text);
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

  /**
   * Applies normalize to each value of a collection; the result is a set, so order and
   * duplicates drop out.
   */
  public static final Normalizer NORMALIZER = new Normalizer();

  /**
   * The words of the text, split at runs of whitespace; null or blank text gives no words.
   */
  public static String[] splitWords(String s) {
    String t = s == null ? "" : s.trim();
    return t.length() == 0 ? new String[0] : t.split("\\s+");
  }

  /**
   * Trimmed, with each run of whitespace made one space; null gives "".
   */
  public static String normalize(String s) {
    return s == null ? "" : s.trim().replaceAll("\\s+", " ");
  }

  public static class Normalizer {
    public Set applyAll(Collection values) {
      Set result = new HashSet();
      if (values != null)
        for (Iterator i = values.iterator(); i.hasNext();) {
          Object v = i.next();
          result.add(normalize(v == null ? null : String.valueOf(v)));
        }
      return result;
    }
  }
}
