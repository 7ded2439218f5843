package app.issue;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Move an issue: in the window's Move form, an issue moved to another project as another
 * type with a comment gets a key of that project, which the window lists, and the comment on one
 * upload, an issue given a sub-task type and a parent becomes a sub-task of it, and a sub-task
 * given another type becomes an issue again; an upload that changes the project moves the issue
 * through the server's move wizard under a new key; one that names a parent converts it to a
 * sub-task, changes its parent, and an empty parent converts it back; a parent in another project
 * fails the move.
 */
public class MoveIssueTest {
  private static final int TASK = 3;
  private static final int SUB_TASK = 5;
  private static JiraClient john;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    john = RunningProgram.client("john");
  }

  private static IssueBuilder issue(String key) {
    return john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS);
  }

  /**
   * A change of the issue as the upload fills it: the issue's type goes along as it stands.
   */
  private static ChangeTracker change(String key, int type) {
    ChangeTracker change = RunningProgram.change(key);
    change.setTimestamp((Date) john.getIssue(key, null, john.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    change.getChangeSet().putRawValue(IssueField.TYPE_ID, type);
    return change;
  }

  private static ChangeTracker toParent(String key, String parent, int type) {
    ChangeTracker change = change(key, type);
    change.getChangeSet().setValue(IssueField.MOVE_TO_PARENT, parent);
    change.getChangeSet().setValue(IssueField.TYPE_ID, type);
    john.processIssue(change, new Progress(), john.getState(), null);
    return change;
  }

  private static IssueSource source;

  /**
   * The issue of the key as the main window lists it, once the one connection of these tests has
   * synced.
   */
  private static List synced(String key) throws Exception {
    Main main = RunningProgram.started();
    if (source == null) {
      source = RunningProgram.connect(main, "move", "admin");
      RunningProgram.awaitSync(source);
    }
    List issues = Collections15.arrayList();
    for (Iterator ii = MainWindow.issuesOf(main.getWorkspace().getFactory(), source).iterator(); ii.hasNext();) {
      Issue issue = (Issue) ii.next();
      if (String.valueOf(issue).equals(key))
        issues.add(issue);
    }
    assertEquals(1, issues.size());
    return issues;
  }

  /**
   * Chooses the value of that name in the form's list that offers it, as a user does.
   */
  private static void choose(JDialog form, String name) throws Exception {
    WindowDriver.onEdt(() -> {
      JComboBox list = WindowDriver.find(form, JComboBox.class, box -> {
        for (int i = 0; i < box.getItemCount(); i++)
          if (name.equals(String.valueOf(box.getItemAt(i))))
            return true;
        return false;
      });
      for (int i = 0; i < list.getItemCount(); i++)
        if (name.equals(String.valueOf(list.getItemAt(i))))
          list.setSelectedIndex(i);
      return null;
    });
  }

  @Test
  public void issueMovedInTheFormToAnotherProjectAsATaskGetsAKeyThere() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 2, "Belongs to the demo as a task");
    Integer id = (Integer) issue(key).getValue(IssueField.KEY_ID);
    synced("TST-1");
    WindowDriver window = WindowDriver.open(RunningProgram.started());
    window.menu("Connection", "Sync");
    window.select(key);
    window.menu("Actions", "Move Issues");
    JDialog form = WindowDriver.dialog("Move " + key);
    choose(form, "Demo Project");
    choose(form, "Task");
    WindowDriver.onEdt(() -> {
      WindowDriver.find(form, JTextComponent.class, text -> !(text instanceof JTextField) && text.isEditable()).setText("Moving to DEMO");
      return null;
    });
    WindowDriver.press(form, "OK");
    window.menu("Connection", "Upload selected");
    IssueBuilder moved = issue(String.valueOf(id));
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !"DEMO".equals(moved.getValue(IssueField.PROJECT_KEY)); Thread.sleep(100))
      moved = issue(String.valueOf(id));
    String newKey = String.valueOf(moved.getValue(IssueField.KEY));
    assertTrue(newKey, newKey.startsWith("DEMO-"));
    assertEquals(Integer.valueOf(TASK), moved.getValue(IssueField.TYPE_ID));
    // the one upload lists the issue by its new key, posts the comment and leaves no problem
    window.select(newKey);
    assertFalse(window.listed().contains(key));
    List comments = (List) john.getIssue(newKey, null, john.getState(), FeedFormat.SOAP_WITH_COMMENTS).getValue(IssueField.LIST_COMMENTS);
    // the comment's body is read into the slot named security level
    assertEquals("Moving to DEMO", ((ChangeAuthorInfo) comments.get(0)).getSecurityLevel());
    assertEquals("", WindowDriver.onEdt(() -> window.window.problems.getText()));
  }

  @Test
  public void issueMovedInTheFormKeepsNoComponentOrVersionOfItsOldProject() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "components", "admin", RunningProgram.newServer(seed -> seed)));
    WindowDriver window = WindowDriver.open(main);
    Issue issue = (Issue) window.select("TST-2").get(0);
    window.menu("Actions", "Move Issues");
    JDialog form = WindowDriver.dialog("Move TST-2");
    choose(form, "Demo Project");
    // the rows of components and of affects and fix versions offer the Demo Project's values alone
    assertEquals("[Docs][0.1][0.1]", WindowDriver.onEdt(() -> {
      StringBuilder rows = new StringBuilder();
      WindowDriver.find(form, JComboBox.class, box -> {
        String items = "";
        for (int i = 0; i < box.getItemCount(); i++)
          items += (i > 0 ? ", " : "") + box.getItemAt(i);
        if (items.matches(".*\\b(Docs|Core|0\\.1|1\\.0)\\b.*"))
          rows.append('[').append(items).append(']');
        return false;
      });
      return rows.toString();
    }));
    choose(form, "Task");
    WindowDriver.press(form, "OK");
    window.menu("Connection", "Upload selected");
    for (long end = System.currentTimeMillis() + 15000; WindowDriver.onEdt(() -> window.window.problems.getText()).isEmpty()
      && !FieldUtils.getChanges(issue.getHistory().getCurrent()).isEmpty(); Thread.sleep(100))
      assertTrue(System.currentTimeMillis() < end);
    // TST-2's component UI and fix version 2.0 are not sent to the Demo Project
    assertEquals("", WindowDriver.onEdt(() -> window.window.problems.getText()));
  }

  @Test
  public void issueIsMovedConvertedToSubTaskReparentedAndConvertedBack() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, TASK, "Belongs to the demo");
    String parent = RunningProgram.createIssue(john, "DEMO", 10001, TASK, "The demo's parent task");
    String other = RunningProgram.createIssue(john, "DEMO", 10001, TASK, "Another parent task");
    ChangeTracker move = change(key, TASK);
    move.getChangeSet().setValue(IssueField.PROJECT_ID, 10001);
    move.getChangeSet().setValue(IssueField.PROJECT, "DEMO");
    john.processIssue(move, new Progress(), john.getState(), null);
    String moved = move.getToken();
    assertTrue(moved, moved.startsWith("DEMO-"));
    assertTrue(move.isLocked());
    assertEquals("DEMO", issue(moved).getValue(IssueField.PROJECT_KEY));

    toParent(moved, parent, SUB_TASK);
    IssueBuilder sub = issue(moved);
    assertEquals(parent, sub.getValue(IssueField.PARENT));
    assertEquals(Integer.valueOf(SUB_TASK), sub.getValue(IssueField.TYPE_ID));

    toParent(moved, other, SUB_TASK);
    assertEquals(other, issue(moved).getValue(IssueField.PARENT));

    toParent(moved, "", TASK);
    IssueBuilder back = issue(moved);
    assertNull(back.getValue(IssueField.PARENT));
    assertEquals(Integer.valueOf(TASK), back.getValue(IssueField.TYPE_ID));
  }

  @Test
  public void parentInAnotherProjectFailsTheMove() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, TASK, "Stays where it is");
    try {
      toParent(key, "DEMO-1", SUB_TASK);
      fail();
    } catch (TypedServiceException e) {
      assertEquals(UploadError.MOVE_FAILED, e.getErrorType());
    }
    assertNull(issue(key).getValue(IssueField.PARENT));
  }

  /**
   * Opens the Move form of the issue in the window, chooses the type and writes the parent key,
   * presses OK once the form accepts them (within 10 seconds) and uploads the issue.
   */
  private static void move(WindowDriver window, String key, String type, String parent) throws Exception {
    window.select(key);
    window.menu("Actions", "Move Issues");
    JDialog form = WindowDriver.dialog("Move " + key);
    choose(form, type);
    WindowDriver.onEdt(() -> {
      WindowDriver.find(form, JTextField.class, field -> true).setText(parent);
      return null;
    });
    for (long end = System.currentTimeMillis() + 10000; !WindowDriver.onEdt(() ->
      WindowDriver.find(form, JButton.class, button -> "OK".equals(button.getText())).isEnabled()); Thread.sleep(100))
      assertTrue("the form does not accept " + type + " of " + parent, System.currentTimeMillis() < end);
    WindowDriver.press(form, "OK");
    window.menu("Connection", "Upload selected");
  }

  @Test
  public void issueConvertedInTheFormToASubTaskAndASubTaskBack() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, TASK, "A part of the first one");
    String sub = RunningProgram.createIssue(john, "TST", 10000, TASK, "No longer a part of it");
    toParent(sub, "TST-1", SUB_TASK);
    synced("TST-1");
    WindowDriver window = WindowDriver.open(RunningProgram.started());
    window.menu("Connection", "Sync");
    // the sub-task is opened first: its details come down while the other issue is converted
    window.select(sub);
    move(window, key, "Sub-task", "TST-1");
    // the window knows the sub-task's parent once its links tree shows it, and its details once it
    // offers its workflow actions
    IssueLinkService links = (IssueLinkService) source.getFieldContext().get(IssueLinkService.LOG);
    for (long end = System.currentTimeMillis() + 10000; links.getLinksFor((ListedIssue) window.select(sub).get(0)).isEmpty()
      || ((ListedIssue) window.select(sub).get(0)).getValue(source.getFieldContext().getFields().availableActions) == null; Thread.sleep(100))
      assertTrue(System.currentTimeMillis() < end);
    // the sub-task's Move form shows its parent
    window.menu("Actions", "Move Issues");
    JDialog form = WindowDriver.dialog("Move " + sub);
    assertEquals("TST-1", WindowDriver.onEdt(() -> WindowDriver.find(form, JTextField.class, field -> true).getText()));
    WindowDriver.press(form, "Cancel");
    move(window, sub, "Task", "");
    IssueBuilder converted = issue(key);
    IssueBuilder back = issue(sub);
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
      && (converted.getValue(IssueField.PARENT) == null || back.getValue(IssueField.PARENT) != null); Thread.sleep(100)) {
      converted = issue(key);
      back = issue(sub);
    }
    assertEquals("TST-1", converted.getValue(IssueField.PARENT));
    assertEquals(Integer.valueOf(SUB_TASK), converted.getValue(IssueField.TYPE_ID));
    assertNull(back.getValue(IssueField.PARENT));
    assertEquals(Integer.valueOf(TASK), back.getValue(IssueField.TYPE_ID));
  }
}
