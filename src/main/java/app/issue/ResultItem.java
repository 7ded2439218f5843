package app.issue;

/**
 * The item that an editor or a confirmation was shown for, handed to its handler with the result.
 */
public class ResultItem {
  private final Object value;

  public ResultItem(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
