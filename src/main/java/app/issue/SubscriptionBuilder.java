package app.issue;

/**
 * Builds the query over the items of a store that a subscription hears about: the items made
 * under one of the given roots, narrowed by a filter.
 */
class SubscriptionBuilder {
  private final Query base;
  private final CommandFactory commands;
  private Expression sources;
  private Query prepared;

  private SubscriptionBuilder(Query base, CommandFactory commands) {
    this.base = base;
    this.commands = commands;
  }

  /**
   * current tells whether the query reads the items as they are now, or as last synchronized with
   * the server.
   */
  static SubscriptionBuilder create(Factory store, boolean current) {
    Query query = store.getQuery();
    return new SubscriptionBuilder(current ? query : query.atVersion(Flags.BASE), store.getCommandFactory());
  }

  /**
   * The items kept under the root; reference tells that the root is an item of the store.
   */
  void addSource(Artifact root, boolean reference) {
    Expression source = commands.equalTo(IssueAttributes.SOURCE, root, reference);
    sources = sources == null ? source : commands.or(sources, source);
  }

  /**
   * Fixes the query to the sources added so far; without any it takes every item.
   */
  void prepare() {
    prepared = sources == null ? base : base.filter(sources);
  }

  BuildResult build() {
    if (prepared == null)
      prepare();
    return new BuildResult(prepared);
  }

  static class BuildResult {
    private final Query query;

    BuildResult(Query query) {
      this.query = query;
    }

    Notifier subscribe(Expression filter) {
      return query.filter(filter);
    }
  }
}
