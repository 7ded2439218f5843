package app.issue;

/**
 * A collection of things that a list or a search offers, such as fields to search in.
 */
public interface CollectionModel {
}
