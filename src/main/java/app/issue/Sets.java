package app.issue;

import java.util.Collection;
import java.util.Set;

import org.almworks.util.Collections15;

public class Sets {
  /**
   * The distinct elements in their first order; null gives an empty set.
   */
  public static Set toSet(Collection values) {
    Set result = Collections15.linkedHashSet();
    if (values != null)
      result.addAll(values);
    return result;
  }
}
