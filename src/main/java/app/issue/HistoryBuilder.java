package app.issue;

/**
 * Makes the field that holds an issue's change history.
 */
public class HistoryBuilder extends FilterOperatorBuilder {
  public HistoryBuilder(String fieldKey, String name) {
    super(fieldKey, name);
  }

  public FilterOperator build() {
    return new HistoryOperator(fieldKey, name);
  }
}
