package app.issue;

/**
 * Is told of what happens to a list, such as a new value that it depends on; a callback ignores
 * what it does not override.
 */
public abstract class ListCallback {
  public void apply(ValueEvent evt) {
  }
}
