package app.issue;

/**
 * The filter that has no alternatives left, such as an OR filter without parts.
 */
public class Empty {
  public static final FilterResult KEY = new FilterResult() {
    public String toString() {
      return "EMPTY";
    }
  };

  private Empty() {
  }
}
