package app.issue;

/**
 * A field of issues that holds one value, such as a date or a text.
 */
public interface ScalarField extends QuerySpec {
}
