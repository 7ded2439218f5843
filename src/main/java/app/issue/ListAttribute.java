package app.issue;

/**
 * An attribute of an issue whose value is a list, such as its revisions.
 */
public interface ListAttribute {
}
