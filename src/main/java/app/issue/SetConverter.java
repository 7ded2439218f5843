/*
 * A base for converters that merge one set of issue values into another. Its helpers turn string
 * arrays into sets or lists, join values, and pick a single value from a set.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.almworks.util.Util;

public abstract class SetConverter {
  public abstract void merge(IssueValues target, IssueValues source);

  protected static Set toSet(String[] array) {
    return toSet(array == null ? null : Arrays.asList(array));
  }

  protected static Set toSet(Collection collection) {
    Set set;
    // Null or empty input gives an empty set; otherwise a hash set is built, so duplicates
    // collapse and order is lost.
    if (collection == null || collection.size() == 0)
      set = Collections15.emptySet();
    else
      set = Collections15.hashSet(collection);
    return set;
  }

  /**
   * A null array gives an empty list.
   */
  protected static List toList(String[] array) {
    return array == null ? Collections15.emptyList() : Arrays.asList(array);
  }

  /**
   * The values in order, separated by ", ".
   */
  protected static String join(List values) {
    return StringUtil.implode(values, ", ");
  }

  protected static String singleValue(Set set) {
    // With more than one value, a warning is logged and the iterator's first element is used,
    // which for a hash set follows no set order. An empty set gives an empty string, and a null
    // element gives an empty string after NN.
    int sz = set.size();
    if (sz > 1)
      Log.warn("multiple values: " + set);
    return sz == 0 ? "" : Util.NN((String) set.iterator().next()).trim();
  }
}
