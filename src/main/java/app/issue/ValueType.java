package app.issue;

/**
 * The type of the values of a field.
 */
public interface ValueType {
}
