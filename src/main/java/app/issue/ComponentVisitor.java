package app.issue;

/**
 * Is handed the results of some work, one call for each.
 */
public interface ComponentVisitor<T> {
  void accept(T value);
}
