package app.issue;

/**
 * Creates the entries of the model registry: the values of the field under its key, shown under
 * the display key.
 */
class Entries {
  public static RegistryEntry create(EntryKind kind, String key, String id, FieldKey parentRef) {
    return new ResultEntry(id, key, parentRef, null);
  }
}
