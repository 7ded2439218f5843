package app.issue;

/**
 * Kinds of the registry entries of queries.
 */
enum QueryKinds implements EntryKind {
  DEFAULT
}
