package app.issue;

/**
 * A text that a column shows for a row: the same for every row, or made from the row.
 */
public interface Text {
  String getText(Object row);
}
