package app.issue;

/**
 * A provider of connections to one kind of server.
 */
public interface Provider {
}
