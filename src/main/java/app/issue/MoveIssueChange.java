/*
 * Background task for moving an issue. It holds the change being moved and the target request
 * parameters, plus a name that setName fills in and closeSafely returns, which is null until set.
 */
package app.issue;

public class MoveIssueChange extends BackgroundTask2 {
  private final ChangeTracker source;
  private final IssueRequestParams target;

  private String name;

  public MoveIssueChange(ContextProviderSet contextProviders, ChangeTracker source, IssueRequestParams target, ProgressSink uiContext, ContentSource contentSource) {
    super(SoapMethod.MOVE_ISSUE, contextProviders, uiContext, contentSource);
    this.source = source;
    this.target = target;
  }

  public ChangeTracker getSource() {
    return source;
  }

  public IssueRequestParams releaseContext() {
    return target;
  }

  @Override
  public String toString() {
    return "change(" + source + ")";
  }

  public String closeSafely() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
