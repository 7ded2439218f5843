package app.issue;

import java.util.function.Predicate;

/**
 * Holds one value that is replaced as a whole. Until the first setValue it has no value.
 */
public class Ordering implements ContentSource {
  private final boolean allowNull;
  private Object value;
  private boolean hasValue;
  private boolean reverse;
  private final ValueChanges changes = new ValueChanges();

  private Ordering(boolean allowNull) {
    this.allowNull = allowNull;
  }

  /**
   * allowNull tells whether null may be set as the value.
   */
  public static Ordering create(boolean allowNull) {
    return new Ordering(allowNull);
  }

  public static Ordering create(Object initial) {
    Ordering result = new Ordering(false);
    result.setValue(initial);
    return result;
  }

  /**
   * Holds the tree whose values a form row lists; reverse lists them last first.
   */
  public static Ordering of(IssueTree tree, boolean reverse) {
    Ordering result = create((Object) tree);
    result.reverse = reverse;
    return result;
  }

  public boolean isReverse() {
    return reverse;
  }

  /**
   * Holds the order that the view factory gives.
   */
  public static Ordering by(Object order) {
    return create(order);
  }

  public synchronized boolean hasValue() {
    return hasValue;
  }

  public synchronized Object getValue() {
    return value;
  }

  public synchronized void setValue(Object value) {
    assert allowNull || value != null;
    this.value = value;
    hasValue = true;
    notifyAll();
    changes.fire(value);
  }

  /**
   * Tells its listeners of each value set.
   */
  public ValueChanges getChanges() {
    return changes;
  }

  /**
   * Blocks until the value meets the condition.
   */
  public synchronized void waitFor(Predicate condition) throws InterruptedException {
    while (!condition.test(value))
      wait();
  }
}
