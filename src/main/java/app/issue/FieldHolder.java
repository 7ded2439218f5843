package app.issue;

/**
 * Holds the fields of an issue or of a custom field's configuration, as the views and forms
 * reach them.
 */
public interface FieldHolder {
}
