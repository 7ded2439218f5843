package app.issue;

/**
 * An EditTarget for the value of a field of an issue.
 */
public interface FieldValueAccessor extends EditTarget {
}
