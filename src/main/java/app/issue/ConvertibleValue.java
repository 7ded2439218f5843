package app.issue;

/**
 * A value that can be given as another type; null when it cannot.
 */
public interface ConvertibleValue {
  Object getValue(Class type);
}
