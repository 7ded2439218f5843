package app.issue;

import java.util.Collection;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Set operations over collections.
 */
class SetUtil {
  private SetUtil() {
  }

  /**
   * The elements of all the collections, each once, in the order first met.
   */
  static Set union(Collection[] collections) {
    Set result = Collections15.linkedHashSet();
    for (int i = 0; i < collections.length; i++)
      result.addAll(collections[i]);
    return result;
  }
}
