package app.issue;

/**
 * A column source whose value is a list of items: the key of the list and the key of each item.
 */
public interface ListColumnSource extends ColumnSource {
  Artifact getListKey();

  Artifact getItemKey();
}
