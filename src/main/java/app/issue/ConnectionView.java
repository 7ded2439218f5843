package app.issue;

/**
 * The connection that a search condition is built for, as the search context resolves its keys.
 */
public interface ConnectionView {
}
