package app.issue;

/**
 * A source of change events of the local store or of a connection's metadata.
 */
public interface EventSource {
}
