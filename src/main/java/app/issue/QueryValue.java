package app.issue;

/**
 * The value of a query expression that resolves to nothing: NULL.
 */
public final class QueryValue {
  public static final QueryValue NULL = new QueryValue();

  private QueryValue() {
  }

  public String toString() {
    return "NULL";
  }
}
