package app.issue;

/**
 * Compares the values of one field, named by its id: whether two values are equal and whether a
 * value counts as present.
 */
abstract class BaseComparator {
  private final String id;

  protected BaseComparator(String id) {
    this.id = id;
  }

  protected abstract boolean equalsValues(Object o, Object o1);

  protected abstract boolean matches(Object o);

  public String toString() {
    return id;
  }
}
