package app.issue;

/**
 * Where an event of the issues happens: the connection that the issues belong to.
 */
public class EventContext {
  private final IssueSource source;

  public EventContext(IssueSource source) {
    this.source = source;
  }

  public IssueSource getSource() {
    return source;
  }
}
