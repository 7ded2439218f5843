package app.issue;

/**
 * The users that the properties of a query name: a name is looked up among the connection's users
 * in the local store, and the default is the user that the connection logs in as, once known.
 */
public class UserLookup {
  private final IssueFieldContext context;
  private volatile ColumnValue currentUser;

  private final ContentSource defaults = new ContentSource() {
    public boolean hasValue() {
      return currentUser != null;
    }

    public Object getValue() {
      return currentUser;
    }
  };

  UserLookup(IssueFieldContext context) {
    this.context = context;
  }

  public ContentSource getDefaults() {
    return defaults;
  }

  void setCurrentUser(ColumnValue user) {
    currentUser = user;
  }

  /**
   * The stored user of that name, or null when there is none.
   */
  public Object lookup(String name, IssueStore store) {
    return store.lookup(name, context.assigneeGroup.getWatcherKey());
  }
}
