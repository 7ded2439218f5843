package app.issue;

/**
 * What a table column is made from: the key of its values, its id and its name.
 */
public interface ColumnSource {
  Artifact getKey();

  String getId();

  String getName();
}
