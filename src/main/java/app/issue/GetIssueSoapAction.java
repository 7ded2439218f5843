/*
 * SOAP task that fetches one issue by key through the getIssue call, initializes the returned
 * values and stores them as the task's result.
 */
package app.issue;

public class GetIssueSoapAction extends SoapTask {
  private final GetIssuesTask myIssue;

  public GetIssueSoapAction(ProjectContext context, GetIssuesTask issue) {
    super(context, issue.getContext());
    myIssue = issue;
  }

  @Override
  protected void perform() {
    IssueValues values = (IssueValues) invoke("getIssue", IssueValues.class, myIssue.getKey());
    // A null reply fails the upload instead of storing an empty result.
    if (values == null)
      throw new UploadNoResultException(myIssue, myIssue.getKey(), "issue");
    values.initialize();
    myIssue.setResult(values);
  }

  @Override
  protected void prepare() {
  }

  @Override
  public String toString() {
    return "soap(" + myIssue + ")";
  }
}
