package app.issue;

/**
 * A search over the local store; getFilterBuilder gives the query to narrow and subscribe to.
 */
public interface XmlSearchQuery {
  Query getFilterBuilder();
}
