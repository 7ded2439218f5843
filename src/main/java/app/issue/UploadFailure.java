package app.issue;

/**
 * An upload failure of an issue found before anything was sent, told with its own title and text.
 */
class UploadFailure extends IssueEvent {
  private final String title;
  private final String summary;
  private final EventAction action;

  UploadFailure(JiraContext context, FieldValue item, ComponentPair user, String title, String summary,
    EventAction action)
  {
    super(System.currentTimeMillis(), context, item, user);
    this.title = title;
    this.summary = summary;
    this.action = action;
  }

  public String getTitle() {
    return title;
  }

  public String getSummary() {
    return summary;
  }

  public EventAction getAction() {
    return action;
  }
}
