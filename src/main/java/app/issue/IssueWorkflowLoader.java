/*
 * Background task bound to the LOAD_ISSUE_WORKFLOW SOAP method. It carries a name and hands back,
 * through releaseContext, a result list that is set from outside.
 */
package app.issue;

import java.util.List;

public class IssueWorkflowLoader extends BackgroundTask2 {
  private final String name;
  /**
   * Null until setResults is called; releaseContext does not clear it.
   */
  private List results;


  public IssueWorkflowLoader(ContextProviderSet adapter, ProgressSink uploader, ContentSource content, String name) {
    super(SoapMethod.LOAD_ISSUE_WORKFLOW, adapter, uploader, content);
    this.name = name;
  }


  public String getName() {
    return name;
  }


  public List releaseContext() {
    return results;
  }


  public void setResults(List results) {
    this.results = results;
  }
}
