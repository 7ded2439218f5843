package app.issue;

/**
 * A reference to the source that a user item came from.
 */
public interface SourceRef {
}
