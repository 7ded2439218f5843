package app.issue;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Fixed values, as a field's setup or a holder takes them: the value is wrapped so that every
 * read gives it unchanged.
 */
public class Values {
  private Values() {
  }

  public static List empty() {
    return Collections.EMPTY_LIST;
  }

  public static Supplier of(final Object value) {
    return new Supplier() {
      public Object get() {
        return value;
      }
    };
  }
}
