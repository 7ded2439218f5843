package app.issue;

/**
 * The listeners of a connection's issues while it runs.
 */
public class IssueValueSession {
  public final DeleteListeners deleteListeners = new DeleteListeners();
}
