package app.issue;

/**
 * A new value of something that is watched, such as the comparator a list is sorted with.
 */
public class ValueEvent {
  private final Object value;

  public ValueEvent(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
