/*
 * An issue event stamped with the current time and the context's errors. Title and summary are
 * read from the error's summary and user message, alongside an action.
 */
package app.issue;

class IssueHistoryEvent extends IssueEvent {
  private final AuthException descriptor;
  private final EventAction action;

   public IssueHistoryEvent(FieldValue item, AuthException error, JiraContext context, EventAction action) {
    super(System.currentTimeMillis(), context, item, context.getErrors());
    descriptor = error;
    this.action = action;
  }

  public String getTitle() {
    return descriptor.getSummary();
  }

  public String getSummary() {
    return descriptor.getUserMessage();
  }

  public EventAction getAction() {
    return action;
  }
}
