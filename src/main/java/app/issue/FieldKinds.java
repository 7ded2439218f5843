package app.issue;

/**
 * Kinds of the registry entries of fields.
 */
enum FieldKinds implements EntryKind {
  DEFAULT
}
