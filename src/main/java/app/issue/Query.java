package app.issue;

import java.util.List;

/**
 * A query over the items of the local store: the versions kept under one flag (the current ones
 * by default) that match a filter. Queries are read when asked, so they see the latest commits.
 */
public class Query {
  private final LocalStore store;
  private final Flags version;
  private final Expression filter;

  Query(LocalStore store, Flags version, Expression filter) {
    this.store = store;
    this.version = version;
    this.filter = filter;
  }

  /**
   * The items of this query that also match the expression.
   */
  public Query filter(Expression expression) {
    return new Query(store, version, store.getCommandFactory().and(filter, expression));
  }

  /**
   * The same query over the versions kept under the flag.
   */
  public Query atVersion(Flags flag) {
    return new Query(store, flag, filter);
  }

  public List toList() {
    return store.select(version, filter);
  }

  /**
   * The first match of the expression among the items of this query, or null.
   */
  public ArtifactValue findFirst(Expression expression) {
    List found = filter(expression).toList();
    return found.isEmpty() ? null : (ArtifactValue) found.get(0);
  }
}
