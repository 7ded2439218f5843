package app.issue;

/**
 * Reads the value that a cell shows from its row.
 */
public interface EditorContext {
  Object getValue(EditorParams params);
}
