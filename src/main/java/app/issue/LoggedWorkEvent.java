package app.issue;

/**
 * Fired when a work log dialog has put its entry into the issue's work log. The request is the
 * entry that was edited, or null for a new one.
 */
public class LoggedWorkEvent {
  private final ItemRef request;

  public LoggedWorkEvent(ItemRef request) {
    this.request = request;
  }

  public ItemRef getRequest() {
    return request;
  }
}
