package app.issue;

import java.util.List;

/**
 * The field that holds an issue's change history, a list of its changes, oldest first.
 */
public class HistoryOperator extends FilterOperator<List> {
  public HistoryOperator(String fieldKey, String name) {
    super(fieldKey, name);
  }
}
