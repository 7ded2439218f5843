package app.issue;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 12, comments: new and edited comments of an issue change reach the server on upload, with
 * their visibility, and come back with the issue.
 */
public class CommentUploadTest {
  private static JiraClient client;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    client = RunningProgram.client("john");
  }

  private static List comments(String key) {
    return (List) client.getIssue(key, null, client.getState(), FeedFormat.SOAP_WITH_COMMENTS).getValue(IssueField.LIST_COMMENTS);
  }

  private static ChangeAuthorInfo find(String key, String text) {
    for (Object o : comments(key))
      // the comment's body is read into the slot named security level
      if (text.equals(((ChangeAuthorInfo) o).getSecurityLevel()))
        return (ChangeAuthorInfo) o;
    return null;
  }

  private static ChangeTracker change(String key) {
    ChangeTracker tracker = RunningProgram.change(key);
    tracker.setTimestamp((Date) client.getIssue(key, null, client.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    return tracker;
  }

  @Test
  public void newCommentIsSentWithItsVisibilityAndThenEdited() throws Exception {
    ChangeTracker tracker = change("TST-2");
    tracker.getChangeSet().addAttachment(-1, "Only for developers", "Developers", null);
    client.processIssue(tracker, null, client.getState(), null);
    assertTrue(tracker.getChangeSet().getAttachmentsCopy().isEmpty());
    ChangeAuthorInfo sent = find("TST-2", "Only for developers");
    assertEquals("john", sent.getAuthor());
    assertEquals("Developers", sent.getRole());

    tracker = change("TST-2");
    tracker.getChangeSet().addAttachment(sent.getId(), "For everyone", null, null);
    client.processIssue(tracker, null, client.getState(), null);
    ChangeAuthorInfo edited = find("TST-2", "For everyone");
    assertEquals(sent.getId(), edited.getId());
    assertNull(edited.getRole());
    assertNull(find("TST-2", "Only for developers"));
  }

  @Test
  public void commentIsKeptBackWhenTheIssueChangedOnTheServerSinceTheLastSync() throws Exception {
    ChangeTracker tracker = change("TST-2");
    tracker.setTimestamp(new Date(tracker.getTimestamp().getTime() - 86400000L));
    tracker.getChangeSet().addAttachment(-1, "Written against an old copy", null, null);
    try {
      client.processIssue(tracker, null, client.getState(), null);
      fail();
    } catch (UploadConflictException e) {
      // the user merges first
    }
    assertEquals(1, tracker.getChangeSet().getAttachmentsCopy().size());
    assertNull(find("TST-2", "Written against an old copy"));
  }

  @Test
  public void commentsOfAnOpenedIssueAreStoredWithTextIdAndVisibility() throws Exception {
    IssueSource source = RunningProgram.connect(Main.start(RunningProgram.newFolder()), "comments", "john");
    ArtifactValue issue = RunningProgram.open(source, "TST-1");
    Artifact[] stored = (Artifact[]) source.getConnection().getContainer().fieldBindings.comments.getFieldStorage().get(issue);
    CommentAttributes comment = source.getValueIndex().comments;
    assertEquals("I can see it too.", comment.getStatusOf(stored[0]).getText());
    assertEquals(Integer.valueOf(10000), comment.id.getStoredValue(stored[0]));
    assertNull(comment.group.getStoredValue(stored[0]));
    assertEquals("Developers: look at the save path.", comment.getStatusOf(stored[1]).getText());
    assertNotNull(comment.group.getStoredValue(stored[1]));
  }
}
