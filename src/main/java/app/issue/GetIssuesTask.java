/*
 * Background task that fetches one issue by a key fixed at construction. The fetched values are
 * stored with setResult and read back through releaseContext, which returns null until a result
 * has been set.
 */
package app.issue;

public class GetIssuesTask extends BackgroundTask2 {
  private final String key;
  private IssueValues result;

  public GetIssuesTask(String key, ContextProviderSet set, ProgressSink panel, ContentSource log) {
    super(SoapMethod.GET_ISSUES_SOAP, set, panel, log);
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public void setResult(IssueValues result) {
    this.result = result;
  }

  public IssueValues releaseContext() {
    return result;
  }
}
