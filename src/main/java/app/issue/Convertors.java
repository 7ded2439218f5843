package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Convertors of a field descriptor: each turns a stored value into the value that is shown.
 */
public class Convertors {
  public interface Convertor {
    Object convert(Object value);
  }

  private static final Convertor IDENTITY = new Convertor() {
    public Object convert(Object value) {
      return value;
    }
  };

  public static Convertor identity() {
    return IDENTITY;
  }

  /**
   * Converts each element of a list with the element convertor; null stays null.
   */
  public static Convertor forList(final Convertor element) {
    return new Convertor() {
      public Object convert(Object value) {
        if (value == null)
          return null;
        List source = (List) value;
        List result = Collections15.arrayList(source.size());
        for (Object item : source)
          result.add(element.convert(item));
        return result;
      }
    };
  }
}
