package app.issue;

/**
 * A value computed when it is asked for.
 */
public interface LazyValue {
  Object get();
}
