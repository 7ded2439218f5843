package app.issue;

/**
 * Something that happened to an issue of a connection, such as a failed upload or download: when
 * it happened, on which connection and issue, and as which user (name and anonymous flag).
 * Subclasses say what happened.
 */
public abstract class IssueEvent {
  private final long time;
  private final JiraContext context;
  private final FieldValue item;
  private final ComponentPair user;

  protected IssueEvent(long time, JiraContext context, FieldValue item, ComponentPair user) {
    this.time = time;
    this.context = context;
    this.item = item;
    this.user = user;
  }

  public long getTime() {
    return time;
  }

  public JiraContext getContext() {
    return context;
  }

  public FieldValue getItem() {
    return item;
  }

  public ComponentPair getUser() {
    return user;
  }

  public abstract String getTitle();

  public abstract String getSummary();
}
