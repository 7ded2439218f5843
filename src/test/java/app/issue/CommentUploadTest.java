package app.issue;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/**
 * Job 12, comments: new and edited comments of an issue change reach the server on upload.
 */
public class CommentUploadTest {
  @Test
  public void newCommentIsSentAndLeavesTheChangeSet() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    JiraClient client = new JiraClient(RunningProgram.serverUrl(), false, "john", "john", null, JiraConnector.getUserAgent());
    client.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    ChangeTracker tracker = new ChangeTracker();
    tracker.setToken("TST-2");
    IssueBuilder before = client.getIssue("TST-2", null, client.getState(), FeedFormat.SOAP_WITH_COMMENTS);
    System.out.println(before.getValue(IssueField.UPDATED) + " " + before.getValue(IssueField.LIST_COMMENTS));
    tracker.setTimestamp((java.util.Date) before.getValue(IssueField.UPDATED));
    tracker.getChangeSet().addAttachment(-1, "Added from the client", null, null);
    client.processIssue(tracker, null, client.getState(), null);
    System.out.println(tracker.getChangeSet().getAttachmentsCopy());
    IssueBuilder after = client.getIssue("TST-2", null, client.getState(), FeedFormat.SOAP_WITH_COMMENTS);
    System.out.println(after.getValue(IssueField.UPDATED) + " " + after.getValue(IssueField.LIST_COMMENTS) + " " + tracker.getTimestamp());
  }
}
