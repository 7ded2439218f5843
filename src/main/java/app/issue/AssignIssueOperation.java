/*
 * Background SOAP task for assigning one issue. It holds the issue id and a summary text, which
 * releaseContext returns. It also holds an assigned flag that callers set through setAssigned and
 * closeSafely reports back.
 */
package app.issue;

public class AssignIssueOperation extends BackgroundTask2 {
  private final int issueId;
  private final String summary;
  private boolean assigned;

  public AssignIssueOperation(ContextProviderSet contextProviderSet, int issueId, String summary, ContentSource contentSource) {
    super(SoapMethod.ASSIGN_ISSUE, contextProviderSet, contentSource);
    this.issueId = issueId;
    this.summary = summary;
  }

  public int getIssueId() {
    return issueId;
  }

  public String releaseContext() {
    return summary;
  }

  public void setAssigned(boolean assigned) {
    this.assigned = assigned;
  }

  public boolean closeSafely() {
    return assigned;
  }
}
