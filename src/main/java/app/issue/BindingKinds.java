package app.issue;

/**
 * Kinds of the registry entries of bindings, registered under a display name.
 */
enum BindingKinds implements EntryKind {
  NAMED
}
