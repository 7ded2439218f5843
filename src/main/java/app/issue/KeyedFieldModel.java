package app.issue;

/**
 * The model of a field whose values are kept under a key of the issue, such as a date.
 */
public interface KeyedFieldModel extends FieldModel {
}
