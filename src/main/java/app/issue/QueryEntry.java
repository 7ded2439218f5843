package app.issue;

/**
 * The registry entry of a field that queries search by, shown under its key.
 */
class QueryEntry extends ResultEntry {
  QueryEntry(String key, String linkName, FieldKey fieldConfig, boolean filter) {
    super(linkName, key, fieldConfig, null);
  }
}
