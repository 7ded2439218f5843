package app.issue;

/**
 * Something that stands for one value, such as an action for the id of what it performs.
 */
public interface HasValue {
  Object getValue();
}
