/*
 * Holds a search's values: a null list is kept as an empty one, and getValues returns an
 * unmodifiable view of them.
 */
package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * The values a search was given.
 */
class QueryArguments {
  private final List values;

  QueryArguments(List values) {
    this.values = values == null ? Collections.EMPTY_LIST : Collections15.arrayList(values);
  }

  public List getValues() {
    return Collections.unmodifiableList(values);
  }
}
