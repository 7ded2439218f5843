/*
 * A property whose current value is read through getValue, taking no arguments.
 */
package app.issue;

public interface ReadableProperty {
  Object getValue();
}
