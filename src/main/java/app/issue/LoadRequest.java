package app.issue;

/**
 * One load of list values from the server into the local store, as a field's loader sees it.
 */
public interface LoadRequest {
  /**
   * The connection's own item.
   */
  Artifact getSource();

  /**
   * Incoming items of the field that the filter accepts are matched against the local items with
   * the matcher; a matched pair is merged into the local item.
   */
  void attach(FieldType field, AbstractFilter filter, RecordMatcher matcher);
}
