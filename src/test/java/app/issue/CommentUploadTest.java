package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 12, comments: new and edited comments of an issue change reach the server on upload, with
 * their visibility, and come back with the issue; those written in the program's comment forms
 * are uploaded from the issue's local version.
 */
public class CommentUploadTest {
  private static JiraClient client;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    client = RunningProgram.client("john");
  }

  private static List comments(String key) {
    List comments = (List) client.getIssue(key, null, client.getState(), FeedFormat.SOAP_WITH_COMMENTS).getValue(IssueField.LIST_COMMENTS);
    return comments == null ? Collections.emptyList() : comments;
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

  /**
   * A connection of the program, once its first sync is done.
   */
  private static IssueSource synced(Main main) throws Exception {
    IssueSource source = RunningProgram.connect(main, "comments", "john");
    RunningProgram.awaitSync(source);
    return source;
  }

  /**
   * The issue as the window lists it, opened as the window opens it.
   */
  private static ListedIssue listed(Main main, IssueSource source, String key) throws Exception {
    RunningProgram.open(source, key);
    for (Object o : MainWindow.issuesOf(main.getWorkspace().getFactory(), source))
      if (key.equals(String.valueOf(o)))
        return (ListedIssue) o;
    return null;
  }

  @Test
  public void commentsAreEditedRepliedToAndRemovedInTheWindowAndUploaded() throws Exception {
    String key = RunningProgram.createIssue(client, "TST", 10000, 3, "Comment on it");
    ChangeTracker tracker = change(key);
    tracker.getChangeSet().addAttachment(-1, "For developers", "Developers", null);
    tracker.getChangeSet().addAttachment(-1, "Ask me", null, null);
    client.processIssue(tracker, null, client.getState(), null);
    Main main = Main.start(RunningProgram.newFolder());
    synced(main);
    WindowDriver window = WindowDriver.open(main);
    window.select(key);
    // the edit-comment form keeps the comment's visibility
    window.row(window.window.comments, 0);
    window.menu("Issue", "Edit Comment");
    WindowDriver.answer("Comment on it", "For developers, edited");
    window.row(window.window.comments, 1);
    window.menu("Issue", "Reply to Comment\u2026");
    assertEquals("> Ask me", WindowDriver.answer("Comment on it", "> Ask me\nAnswered").trim());
    // a comment not yet uploaded is removed
    window.menu("Issue", "Add Comment\u2026");
    WindowDriver.answer("Comment on it", "Never mind");
    window.row(window.window.comments, 3);
    window.menu("Issue", "Delete Comment");
    WindowDriver.answer("Comment on it", null);
    for (long end = System.currentTimeMillis() + 10000; window.rows(window.window.comments).size() > 3 && System.currentTimeMillis() < end;)
      Thread.sleep(100);
    assertEquals(3, window.rows(window.window.comments).size());
    window.menu("Connection", "Upload selected");
    for (long end = System.currentTimeMillis() + 10000; comments(key).size() < 3 && System.currentTimeMillis() < end; Thread.sleep(100))
      ;
    List texts = Collections15.arrayList();
    for (Object o : comments(key))
      texts.add(((ChangeAuthorInfo) o).getSecurityLevel());
    assertEquals(Arrays.asList("For developers, edited", "Ask me", "> Ask me\nAnswered"), texts);
    assertEquals("Developers", find(key, "For developers, edited").getRole());
    List rows = window.rows(window.window.comments);
    for (int i = 0; i < 3; i++)
      assertTrue(rows.get(i) + "", ((String) rows.get(i)).endsWith(": " + texts.get(i)));
  }

  @Test
  public void localEditOfACommentOutlivesADownloadOfTheServersEditInConflict() throws Exception {
    String key = RunningProgram.createIssue(client, "TST", 10000, 3, "Edited on both sides");
    ChangeTracker tracker = change(key);
    tracker.getChangeSet().addAttachment(-1, "First words", null, null);
    client.processIssue(tracker, null, client.getState(), null);
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = synced(main);
    IssueFieldSet fields = source.getFieldContext().getFields();
    IssueEdit edit = new IssueEdit(listed(main, source, key));
    Revision comment = (Revision) ((List) fields.newComment.getValue(edit.getHandle())).get(0);
    new ProjectFieldAdapter(comment, edit, fields).onResult(true, "My words", true, null);
    edit.commit(main.getWorkspace().getFactory());

    JiraClient admin = RunningProgram.client("admin");
    tracker = RunningProgram.change(key);
    tracker.setTimestamp((Date) admin.getIssue(key, null, admin.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    tracker.getChangeSet().addAttachment(comment.getRevisionIndex(), "Their words", null, null);
    admin.processIssue(tracker, null, admin.getState(), null);
    // the issue opened again in the window downloads the server's side
    FieldValue issue = edit.getIssue().getFieldValue();
    MainWindow.open(new ListedIssue(issue.getArtifactValue(), source));
    CommentAttributes comments = source.getFieldContext().comments;
    FieldBinding stored = source.getFieldContext().fieldBindings.comments.getFieldStorage();
    String shown = null;
    for (long end = System.currentTimeMillis() + 10000; !"Their words".equals(shown) && System.currentTimeMillis() < end; Thread.sleep(100))
      shown = comments.getStatusOf(((Artifact[]) stored.get(issue.getArtifactValue()))[0]).getText();
    assertEquals("Their words", shown);
    assertEquals("My words", comments.getStatusOf(((Artifact[]) stored.get(issue.getHistory().getVersion(Flags.LOCAL)))[0]).getText());
    // changed on both sides: the local and the server changes of the issue are in conflict
    assertTrue(issue.getChanges(true).hasConflicts());
    // the merge of the comments binds the local edit to the server's edit and to the version that
    // both began from, so the resolution editor shows the conflict
    Artifact mine = ((Artifact[]) stored.get(issue.getHistory().getVersion(Flags.LOCAL)))[0];
    Artifact theirs = null;
    for (long end = System.currentTimeMillis() + 10000; theirs == null && System.currentTimeMillis() < end; Thread.sleep(100))
      theirs = comments.getConflictRemote(mine.getHistory().getCurrent());
    assertEquals("Their words", comments.getStatusOf(theirs).getText());
    assertEquals("First words", comments.getStatusOf(comments.getConflictBase(mine.getHistory().getCurrent())).getText());
    assertTrue(Revision.dateOrder.hasConflicts(Arrays.asList(Revision.create(mine, comments, new RenderContext()))));
  }
}
