/*
 * A background SOAP task that loads the worklogs of one issue, identified by its issue key. The
 * result is stored through setWorklogs and read through closeSafely, which returns null until it
 * has been set.
 */
package app.issue;

import java.util.List;

public class LoadWorklogsCommand extends BackgroundTask2 {
  private final String issueKey;
  private List worklogs;

  public LoadWorklogsCommand(ContextProviderSet contextProvider, String issueKey, ProgressSink schemeAndEmail, ContentSource contentSource) {
    // The public constructor fixes the method to LOAD_WORKLOGS; the protected one lets a subclass
    // pass another.
    this(SoapMethod.LOAD_WORKLOGS, contextProvider, issueKey, schemeAndEmail, contentSource);
  }

  protected LoadWorklogsCommand(SoapMethod method, ContextProviderSet contextProvider, String issueKey, ProgressSink schemeAndEmail, ContentSource contentSource) {
    super(method, contextProvider, schemeAndEmail, contentSource);
    this.issueKey = issueKey;
  }

  public String toString() {
    return "loadWorklogs(" + issueKey + ")";
  }

  public String releaseContext() {
    return issueKey;
  }

  public List closeSafely() {
    return worklogs;
  }

  public void setWorklogs(List worklogs) {
    this.worklogs = worklogs;
  }
}
