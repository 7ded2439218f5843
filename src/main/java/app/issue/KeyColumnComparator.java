package app.issue;

import java.util.Comparator;

/**
 * Orders rows by an issue key column: by project key, then by the issue's number, so that
 * "ABC-9" comes before "ABC-10"; a row without a key comes first.
 */
public class KeyColumnComparator implements Comparator {
  private final Object accessor;

  public KeyColumnComparator(Object accessor) {
    this.accessor = accessor;
  }

  public int compare(Object row1, Object row2) {
    String key1 = (String) ColumnFactory.readValue(accessor, row1);
    String key2 = (String) ColumnFactory.readValue(accessor, row2);
    if (key1 == null || key2 == null)
      return Comparisons.compareNullable(key1, key2, true);
    int dash1 = key1.lastIndexOf('-');
    int dash2 = key2.lastIndexOf('-');
    if (dash1 < 0 || dash2 < 0)
      return key1.compareTo(key2);
    int c = key1.substring(0, dash1).compareTo(key2.substring(0, dash2));
    if (c != 0)
      return c;
    try {
      return Long.compare(Long.parseLong(key1.substring(dash1 + 1)), Long.parseLong(key2.substring(dash2 + 1)));
    } catch (NumberFormatException e) {
      return key1.compareTo(key2);
    }
  }
}
