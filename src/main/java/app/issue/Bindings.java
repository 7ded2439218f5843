package app.issue;

import java.lang.reflect.Array;

/**
 * The stored value of one attribute, read as the class the reader expects. An array is also read
 * as an array of another element class when every element is of that class.
 */
public class Bindings {
  private final Object value;

  public Bindings(Object value) {
    this.value = value;
  }

  /**
   * Null when the value is missing or cannot be read as c.
   */
  public Object get(Class c) {
    if (value == null || c.isInstance(value))
      return value;
    if (c.isArray() && value instanceof Object[]) {
      Object[] source = (Object[]) value;
      Class elementClass = c.getComponentType();
      Object result = Array.newInstance(elementClass, source.length);
      for (int i = 0; i < source.length; i++) {
        if (source[i] != null && !elementClass.isInstance(source[i]))
          return null;
        Array.set(result, i, source[i]);
      }
      return result;
    }
    return null;
  }

  public String toString() {
    return String.valueOf(value);
  }
}
