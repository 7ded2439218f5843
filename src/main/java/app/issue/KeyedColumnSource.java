package app.issue;

/**
 * A column source whose values are found under a field key and converted for display; the owner
 * key is the item that holds the values.
 */
public interface KeyedColumnSource {
  FieldType getKey();

  Object getConvertor();

  Artifact getOwnerKey();
}
