/*
 * Takes a value to set; nothing is returned.
 */
package app.issue;

public interface WritableProperty {
  void setValue(Object value);
}
