package app.issue;

/**
 * Told when a row of a value cache changes: its index and whether the row was just created.
 */
public interface ValueChangeHandler {
  void onChange(int index, boolean created);
}
