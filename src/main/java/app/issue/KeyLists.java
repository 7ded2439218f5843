package app.issue;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * Lists of issue keys and other items as a search result takes them.
 */
class KeyLists {
  /**
   * Drops nulls; text keys are trimmed and upper-cased, as "a-1 " becomes "A-1". Other items are
   * kept as they are.
   */
  static List normalizeKeys(Collection values) {
    List result = Collections15.arrayList();
    for (Object value : values) {
      if (value instanceof String)
        value = Util.upper(((String) value).trim());
      if (value != null)
        result.add(value);
    }
    return result;
  }

  /**
   * The items without repeats, each where it first appears.
   */
  static List distinct(Collection values) {
    return Collections15.arrayList(Collections15.linkedHashSet(values));
  }
}
