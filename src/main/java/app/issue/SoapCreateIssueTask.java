/*
 * Creates one issue through the remote createIssue call and records the result. perform runs only
 * when the operation already knows whether the issue exists and knows it does not. It sends the
 * upload data, then checks the reply's key and update time before storing the timestamp, the issue
 * key and the reply data. prepare does nothing.
 */
package app.issue;

import java.util.Date;

import org.almworks.util.Log;

public class SoapCreateIssueTask extends SoapTask {
  private final CreateIssueOperation issue;

  public SoapCreateIssueTask(ProjectContext ctx, CreateIssueOperation upload) {
    super(ctx, upload.getContext());
    issue = upload;
  }

  @Override
  protected void prepare() {
  }

  @Override
  protected void perform() {
    // Both guards return without any remote call; when assertions are enabled they fail first.
    if (!issue.isResultKnown()) {
      assert false : issue;
      Log.warn(this + " called without checking for already created " + issue);
      return;
    }
    if (issue.isCreated()) {
      assert false : issue;
      Log.warn(this + " called for already created issue " + issue);
      return;
    }
    ChangeTracker context = issue.getCreationContext();
    IssueValues upload = issue.getUploadData();
    logCreate(upload, "calling createIssue(" + upload + ")");
    IssueValues data = (IssueValues) invoke("createIssue", IssueValues.class, upload);
    applyIssueFields(context, data);
  }

  private void logCreate(IssueValues upload, String message) {
    int maxLength = 20;
    String summary = (String) upload.get(IssueField.SUMMARY);
    // Summaries over 20 characters are cut to 17 plus "...", so a 25-character summary is logged
    // as exactly 20 characters.
    if (summary.length() > maxLength)
      summary = summary.substring(0, maxLength - 3) + "...";
    Log.debug("[SoapCreateIssue] \"" + summary + "\" -- " + message);
  }

  private void applyIssueFields(ChangeTracker context, IssueValues data) {
    String issueKey = (String) data.get(IssueValues.issueKeyKey);
    // A missing or empty key throws before any state changes, so a failed create leaves the
    // tracker and the operation untouched.
    if (issueKey == null || issueKey.length() == 0)
      throw CreateIssueOperation.createFailure("key");

		Date timestamp = (Date) data.get(IssueValues.updatedKey);
    // a timestamp within the first day after the epoch counts as missing
		boolean valid = timestamp != null && timestamp.getTime() >= 24 * 60 * 60 * 1000;
    if (!valid)
      throw CreateIssueOperation.createFailure("updated");

    // These are stored only after both checks have passed.
    context.setTimestamp(timestamp);
    issue.setIssueKey(issueKey);
    context.setContext(data);
  }
}
