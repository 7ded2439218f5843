package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.almworks.util.Collections15;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Comments: new and edited comments of an issue change reach the server on upload, with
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

  /**
   * A new TST issue of the summary on the server with john's comments, each given as its text, its
   * role level and its group level.
   */
  private static String commented(String summary, String... comments) {
    String key = RunningProgram.createIssue(client, "TST", 10000, 3, summary);
    ChangeTracker tracker = change(key);
    for (int i = 0; i < comments.length; i += 3)
      tracker.getChangeSet().addAttachment(-1, comments[i], comments[i + 1], comments[i + 2]);
    client.processIssue(tracker, null, client.getState(), null);
    return key;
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
    String key = commented("Comment on it", "For developers", "Developers", null, "Ask me", null, null);
    Main main = Main.start(RunningProgram.newFolder());
    synced(main);
    WindowDriver window = WindowDriver.open(main);
    window.select(key);
    // the edit-comment form holds the comment's text and keeps its visibility
    window.row(window.window.comments, 0);
    window.menu("Issue", "Edit Comment");
    assertEquals("For developers", WindowDriver.answer("Comment on it", "For developers, edited"));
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

  /**
   * A comment added after another local one was removed is edited alone: the edit leaves the
   * other local comment as it is.
   */
  @Test
  public void commentAddedAfterARemovalIsEditedAlone() throws Exception {
    String key = RunningProgram.createIssue(client, "TST", 10000, 3, "Added again");
    Main main = Main.start(RunningProgram.newFolder());
    synced(main);
    WindowDriver window = WindowDriver.open(main);
    window.select(key);
    for (String text : new String[] {"One", "Two"}) {
      window.menu("Issue", "Add Comment\u2026");
      WindowDriver.answer("Added again", text);
    }
    window.row(window.window.comments, 1);
    window.row(window.window.comments, 0);
    window.menu("Issue", "Delete Comment");
    WindowDriver.answer("Added again", null);
    assertEquals(1, WindowDriver.await(1, () -> window.rows(window.window.comments).size()));
    window.menu("Issue", "Add Comment\u2026");
    WindowDriver.answer("Added again", "Three");
    window.row(window.window.comments, 1);
    window.menu("Issue", "Edit Comment");
    assertEquals("Three", WindowDriver.answer("Added again", "Three, edited"));
    Thread.sleep(1000);
    List<String> rows = window.rows(window.window.comments);
    assertTrue(rows.toString(), rows.get(0).endsWith(": Two") && rows.get(1).endsWith(": Three, edited"));
  }

  /**
   * The visibility that the open comment dialog shows; the choice, when given, is then picked
   * from its list as a user picks it.
   */
  private static String visibility(String title, String choice) throws Exception {
    JDialog dialog = WindowDriver.dialog(title);
    return WindowDriver.onEdt(() -> {
      JComboBox box = WindowDriver.find(dialog, JComboBox.class, b -> true);
      String shown = box.getSelectedItem() == null ? null : ((ColumnValue) box.getSelectedItem()).getName();
      for (int i = 0; choice != null && i < box.getItemCount(); i++)
        if (box.getItemAt(i) != null && choice.equals(((ColumnValue) box.getItemAt(i)).getName()))
          box.setSelectedIndex(i);
      return shown;
    });
  }

  /**
   * Edit Comment on comments downloaded in the second connection to the server opens with their
   * visibility, a role's or a group's; an edit of the text keeps it, a level chosen in the dialog
   * is sent, and a public comment stays public.
   */
  @Test
  public void downloadedCommentsAreEditedWithTheirVisibility() throws Exception {
    String key = commented("Visible to some", "Role", "Developers", null, "Group", null, "jira-developers",
      "Public", null, null, "Changed", "Developers", null);
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "mary", "mary"));
    IssueSource source = synced(main);
    WindowDriver window = WindowDriver.open(main);
    WindowDriver.onEdt(() -> {
      window.window.connectionList.setSelectedValue(source, false);
      return null;
    });
    window.select(key);
    String[] shown = {"Developers (role)", "jira-developers", "All Users", "Developers (role)"};
    String[] chosen = {null, null, null, "Users (role)"};
    for (int i = 0; i < shown.length; i++) {
      window.row(window.window.comments, i);
      window.menu("Issue", "Edit Comment");
      assertEquals(shown[i], visibility("Visible to some", chosen[i]));
      WindowDriver.answer("Visible to some", i + " edited");
    }
    window.menu("Connection", "Upload selected");
    assertEquals(true, WindowDriver.await(true, () -> find(key, "3 edited") != null));
    String[] sent = {"Developers", "jira-developers", null, "Users"};
    for (int i = 0; i < sent.length; i++)
      assertEquals(sent[i], find(key, i + " edited").getRole());
  }

  /**
   * Add Comment opens public, with All Users among the choices, after Edit Comment has shown a
   * restricted comment's role and was cancelled; a role chosen there is sent, and a restricted
   * comment edited to All Users goes up public.
   */
  @Test
  public void newCommentsOpenPublicAndRestrictedOnesAreMadePublic() throws Exception {
    String key = commented("Public again", "Restricted", "Developers", null);
    Main main = Main.start(RunningProgram.newFolder());
    synced(main);
    WindowDriver window = WindowDriver.open(main);
    window.select(key);
    window.row(window.window.comments, 0);
    window.menu("Issue", "Edit Comment");
    assertEquals("Developers (role)", visibility("Public again", null));
    WindowDriver.press(WindowDriver.dialog("Public again"), "Cancel");
    window.menu("Issue", "Add Comment\u2026");
    assertEquals("All Users", visibility("Public again", "Developers (role)"));
    WindowDriver.answer("Public again", "For developers");
    window.row(window.window.comments, 0);
    window.menu("Issue", "Edit Comment");
    assertEquals("Developers (role)", visibility("Public again", "All Users"));
    WindowDriver.answer("Public again", "For everyone");
    window.menu("Connection", "Upload selected");
    assertEquals(true, WindowDriver.await(true, () -> find(key, "For developers") != null && find(key, "For everyone") != null));
    assertEquals("Developers", find(key, "For developers").getRole());
    assertNull(find(key, "For everyone").getRole());
  }

  /**
   * A comment edited in the program and on the server is in conflict once the issue is shown in the
   * window, or at once when Upload selected reports it; its merge editor keeps the text left in its
   * resolution (once the local, once the server's), and the upload sends it.
   */
  @Test
  public void commentEditedOnBothSidesIsMergedInTheWindowAndUploaded() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    JiraClient admin = RunningProgram.client("admin");
    String[] keys = new String[2];
    for (int i = 0; i < keys.length; i++)
      keys[i] = commented("Edited on both sides", "First words", null, null);
    IssueSource source = synced(main);
    WindowDriver window = WindowDriver.open(main);
    for (String key : keys) {
      // edited in the window, then on the server
      window.select(key);
      window.row(window.window.comments, 0);
      window.menu("Issue", "Edit Comment");
      WindowDriver.answer("Edited on both sides", "My words");
      ChangeTracker tracker = RunningProgram.change(key);
      tracker.setTimestamp((Date) admin.getIssue(key, null, admin.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
      tracker.getChangeSet().addAttachment(find(key, "First words").getId(), "Their words", null, null);
      admin.processIssue(tracker, null, admin.getState(), null);
    }
    // the second, still shown, is uploaded: the conflict is reported, and merged right away
    window.menu("Connection", "Upload selected");
    assertEquals(true, WindowDriver.await(true, () -> window.window.problems.getText().contains(keys[1])));
    String[] kept = {"My words", "Their words"};
    for (int i : new int[] {1, 0}) {
      JDialog merge = null;
      // the first is shown again, which downloads the server's edit
      for (long end = System.currentTimeMillis() + (i == 0 ? 10000 : 1000); merge == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
        window.select(keys[i]);
        // the merge action, "&Edit\u2026", beside the edit form's "Edit\u2026"
        JMenuItem item = WindowDriver.onEdt(() -> WindowDriver.find(window.window.frame.getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class,
          m -> "Edit\u2026".equals(m.getText()) && m.getMnemonic() == 'E'));
        SwingUtilities.invokeLater(item::doClick);
        merge = WindowDriver.onEdt(() -> {
          for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).startsWith("Resolve Comment"))
              return (JDialog) w;
          return null;
        });
      }
      assertNotNull("no comments merge for " + keys[i], merge);
      JDialog editor = merge;
      String text = kept[i];
      assertEquals("Their words", WindowDriver.onEdt(() -> WindowDriver.find(editor, JTextPane.class, p -> !p.isEditable()).getText()));
      WindowDriver.onEdt(() -> {
        WindowDriver.find(editor, JTextPane.class, JTextPane::isEditable).setText(text);
        return null;
      });
      WindowDriver.press(editor, "Done");
      window.menu("Connection", "Upload selected");
    }
    for (int i = 0; i < keys.length; i++) {
      String key = keys[i];
      assertEquals(kept[i], WindowDriver.await(kept[i], () -> comments(key).isEmpty() ? null : ((ChangeAuthorInfo) comments(key).get(0)).getSecurityLevel()));
      assertEquals(1, comments(key).size());
      // the window shows what the server has, with no conflict left
      List shown = (List) source.getFieldContext().getFields().newComment.getValue(new IssueEdit(listed(main, source, key)).getHandle());
      assertEquals(kept[i], ((Revision) shown.get(0)).getName());
      assertFalse(Revision.dateOrder.hasConflicts(shown));
    }
  }

  /**
   * A comment edited in the window after a sync brought another comment's edit on the server is
   * uploaded with no conflict listed when the issue is shown again before the upload.
   */
  @Test
  public void commentEditedAfterASyncIsUploadedOnceTheIssueIsShownAgain() throws Exception {
    String key = commented("Synced, then edited", "Mine", null, null, "Other", null, null);
    Main main = Main.start(RunningProgram.newFolder());
    synced(main);
    WindowDriver window = WindowDriver.open(main);
    window.select(key);
    window.row(window.window.comments, 1);
    ChangeTracker tracker = change(key);
    tracker.getChangeSet().addAttachment(find(key, "Other").getId(), "Other, edited", null, null);
    client.processIssue(tracker, null, client.getState(), null);
    // the sync writes the issue from the feed, which gives no comment's update date or author
    window.menu("Connection", "Sync");
    WindowDriver.await(true, () -> window.rows(window.window.comments).get(1).endsWith(": Other, edited"));
    window.row(window.window.comments, 0);
    window.menu("Issue", "Edit Comment");
    WindowDriver.answer("Synced, then edited", "Mine, edited");
    // shown again, the issue's comments are read by the remote API within a second
    window.select("TST-2");
    window.select(key);
    Thread.sleep(2000);
    window.menu("Connection", "Upload selected");
    assertEquals(true, WindowDriver.await(true, () -> find(key, "Mine, edited") != null));
    assertEquals("", window.window.problems.getText());
  }
}
