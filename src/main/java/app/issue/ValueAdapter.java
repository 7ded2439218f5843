package app.issue;

/**
 * One field of an item, read from the store each time its value is asked for.
 */
public class ValueAdapter {
  private final Artifact item;
  private final FieldBinding field;

  public ValueAdapter(Artifact item, FieldBinding field) {
    this.item = item;
    this.field = field;
  }

  /**
   * Null when the item has no value, or when the name matched no field.
   */
  public Object getValue() {
    return field == null ? null : field.get(item);
  }

  public String toString() {
    return item + "." + field;
  }
}
