package app.issue;

/**
 * The kind of a registry entry: QueryKinds, FieldKinds or BindingKinds.
 */
public interface EntryKind {
}
