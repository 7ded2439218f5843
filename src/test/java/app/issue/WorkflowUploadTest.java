package app.issue;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Workflow: transitions chosen in the main window's Workflow menu run on the server one
 * after another, two in one upload or each in its own, each once with its comment and the value
 * chosen on its screen, also after an upload that did one and was refused the next;
 * the transitions that the server offers are listed with their screen's fields, resolve as
 * duplicate is uploaded with its resolution and link, a resolve with no resolution is listed as
 * refused and, chosen again with one, uploaded, and a transition that the issue's status does not
 * offer fails the upload and stays pending.
 */
public class WorkflowUploadTest {
  private static final int RESOLVE = 5;
  private static final int STOP_PROGRESS = 301;
  private static final int START_PROGRESS = 4;
  private static final int REOPEN = 3;
  private static final int DUPLICATE = 3;
  private static JiraClient john;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    john = RunningProgram.client("john");
  }

  private static ChangeTracker transition(String key, Counter step) {
    ChangeTracker change = RunningProgram.change(key);
    change.setTimestamp((Date) john.getIssue(key, null, john.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    change.addAttachments(Arrays.asList(step));
    return change;
  }

  private static Object serverValue(String key, IssueField field, Object expected) throws Exception {
    Object value = null;
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !expected.equals(value); Thread.sleep(100))
      value = john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS).getValue(field);
    return value;
  }

  private static List commentTexts(String key) {
    List texts = new ArrayList();
    for (Object comment : (List) john.getIssue(key, null, john.getState(), FeedFormat.SOAP_WITH_COMMENTS).getValue(IssueField.LIST_COMMENTS))
      // the comment's body is read into the slot named security level
      texts.add(((ChangeAuthorInfo) comment).getSecurityLevel());
    return texts;
  }

  /**
   * Chooses the transition in the Workflow menu of the selected issue, once the menu offers it
   * (within 30 seconds), writes the comment and the resolution, when there is one, on its screen,
   * presses OK and uploads the issue. The menu lists the transitions of the issue's connection by
   * their names.
   */
  private static void perform(WindowDriver window, String key, int id, String resolution, String comment) throws Exception {
    chooseTransition(window, key, id, resolution, comment);
    window.menu("Connection", "Upload selected");
  }

  /**
   * The steps of perform up to OK, without the upload.
   */
  private static void chooseTransition(WindowDriver window, String key, int id, String resolution, String comment) throws Exception {
    ConnectionRegistry registry = (ConnectionRegistry) ServiceLocator.find(ConnectionRegistry.class);
    for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(200)) {
      assertTrue("transition " + id + " is not offered", System.currentTimeMillis() < end);
      if (WindowDriver.onEdt(() -> registry.handlers.getSize()) == 0)
        continue;
      window.menu("Actions", "Workflow");
      JPopupMenu menu;
      try {
        menu = WindowDriver.popup();
      } catch (AssertionError e) {
        // with assertions on, a comment written here whose author the store knows by item only
        // fails the menu until the issue's details come back from the server
        continue;
      }
      JMenuItem item = WindowDriver.onEdt(() -> {
        for (Object handler : registry.handlers.getItems())
          for (Component shown : menu.getComponents())
            if (((WorkflowTransitionHandler) handler).getTransition().getId() == id && shown.isEnabled()
              && ((JMenuItem) shown).getText().equals(((WorkflowTransitionHandler) handler).getLabelWithEllipsis()))
              return (JMenuItem) shown;
        menu.setVisible(false);
        return null;
      });
      if (item != null) {
        SwingUtilities.invokeLater(item::doClick);
        break;
      }
    }
    JDialog dialog = WindowDriver.dialog(key);
    WindowDriver.onEdt(() -> {
      JComboBox resolutions = WindowDriver.find(dialog, JComboBox.class, box -> indexOf(box, resolution) >= 0);
      if (resolutions != null)
        resolutions.setSelectedIndex(indexOf(resolutions, resolution));
      WindowDriver.find(dialog, JTextPane.class, text -> true).setText(comment);
      return null;
    });
    WindowDriver.press(dialog, "OK");
  }

  private static int indexOf(JComboBox box, String name) {
    for (int i = 0; i < box.getItemCount(); i++)
      if (String.valueOf(box.getItemAt(i)).equals(name))
        return i;
    return -1;
  }

  @Test
  public void transitionsChosenInTheWindowRunOneAfterAnotherEachOnce() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Start, resolve and reopen it");
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "workflow", "john"));
    WindowDriver window = WindowDriver.open(main);
    window.select(key);
    // two transitions with comments in one upload, chosen a few seconds apart as a user does
    chooseTransition(window, key, START_PROGRESS, null, "Starting the test.");
    Thread.sleep(3000);
    // Won't Fix, not the first resolution that the server would set by itself
    perform(window, key, RESOLVE, "Won't Fix", "Not worth fixing.");
    assertEquals(Integer.valueOf(5), serverValue(key, IssueField.STATUS_ID, Integer.valueOf(5)));
    assertEquals(Integer.valueOf(2), serverValue(key, IssueField.RESOLUTION_ID, Integer.valueOf(2)));
    perform(window, key, REOPEN, null, "Worth it after all.");
    assertEquals(Integer.valueOf(4), serverValue(key, IssueField.STATUS_ID, Integer.valueOf(4)));
    assertEquals(Arrays.asList("Starting the test.", "Not worth fixing.", "Worth it after all."), commentTexts(key));
    // Start Progress is done and its comment sent, Resolve Issue with no resolution is refused: the
    // Comments tab lists the sent comment once, as the server's, and the refused step's comment
    // waits; neither is sent twice
    chooseTransition(window, key, START_PROGRESS, null, "Started again.");
    Thread.sleep(3000);
    perform(window, key, RESOLVE, null, "With no resolution.");
    for (long end = System.currentTimeMillis() + 20000; !window.window.problems.getText().contains("Resolution is required") && System.currentTimeMillis() < end;)
      Thread.sleep(200);
    assertEquals(Integer.valueOf(3), serverValue(key, IssueField.STATUS_ID, Integer.valueOf(3)));
    WindowDriver.await(true, () -> window.rows(window.window.comments).stream().anyMatch(row -> row.endsWith(": Started again.") && !row.contains("<new>")));
    List<String> rows = window.rows(window.window.comments);
    assertEquals(rows.toString(), 5, rows.size());
    assertTrue(rows.toString(), rows.get(3).endsWith(": Started again.") && !rows.get(3).contains("<new>") && rows.get(4).endsWith("<new>: With no resolution."));
    Thread.sleep(3000);
    perform(window, key, RESOLVE, "Fixed", "Fixed after all.");
    assertEquals(Integer.valueOf(5), serverValue(key, IssueField.STATUS_ID, Integer.valueOf(5)));
    assertEquals(Arrays.asList("Starting the test.", "Not worth fixing.", "Worth it after all.", "Started again.", "With no resolution.",
      "Fixed after all."), commentTexts(key));
  }

  /**
   * With mary's and john's connections to one server, each knowing its transitions, the Workflow
   * menu of john's issue lists the transitions of john's connection alone, each once and enabled as
   * with one connection, and Start Progress chosen from it is uploaded.
   */
  @Test
  public void withTwoConnectionsTheMenuListsTheIssuesOwnTransitions() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Start it from the second connection");
    Main main = Main.start(RunningProgram.newFolder());
    List<IssueSource> sources = Arrays.asList(RunningProgram.awaitSync(RunningProgram.connect(main, "mary", "mary")),
      RunningProgram.awaitSync(RunningProgram.connect(main, "john", "john")));
    WindowDriver window = WindowDriver.open(main);
    ConnectionRegistry registry = (ConnectionRegistry) ServiceLocator.find(ConnectionRegistry.class);
    for (IssueSource source : sources) {
      WindowDriver.onEdt(() -> {
        window.window.connectionList.setSelectedValue(source, false);
        return null;
      });
      Object connection = window.select(key).get(0).getConnection();
      for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && WindowDriver.onEdt(() ->
        registry.handlers.getItems().stream().noneMatch(h -> ((WorkflowTransitionHandler) h).getContext() == connection));)
        Thread.sleep(100);
    }
    window.menu("Actions", "Workflow");
    JPopupMenu menu = WindowDriver.popup();
    List<String> all = new ArrayList<>();
    List<String> enabled = new ArrayList<>();
    WindowDriver.onEdt(() -> {
      for (Component item : menu.getComponents()) {
        all.add(((JMenuItem) item).getText());
        if (item.isEnabled())
          enabled.add(((JMenuItem) item).getText());
      }
      menu.setVisible(false);
      return null;
    });
    Collections.sort(enabled);
    assertEquals(Arrays.asList("Close Issue\u2026", "Resolve Issue\u2026", "Start Progress\u2026"), enabled);
    assertEquals(all.toString(), new HashSet<>(all).size(), all.size());
    perform(window, key, START_PROGRESS, null, "Started from the second connection.");
    assertEquals(Integer.valueOf(3), serverValue(key, IssueField.STATUS_ID, Integer.valueOf(3)));
  }

  /**
   * Resolve Issue with no resolution chosen is refused by the server: the window lists the server's
   * reason, and the issue stays unresolved there. The work logged before it goes up; the refused
   * step is dropped, and the work logged after it waits with the work logged after the refusal:
   * Resolve Issue is offered again while they wait, and chosen with a resolution it is uploaded with
   * that resolution and the work logs, each once.
   */
  @Test
  public void resolveWithoutResolutionIsListedAsRefusedAndUploadedWhenChosenAgain() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Resolve it with no resolution");
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "noresolution", "john"));
    WindowDriver window = WindowDriver.open(main);
    window.select(key);
    WorklogUploadTest.logWork(window, "30m", null);
    chooseTransition(window, key, RESOLVE, null, "No resolution chosen.");
    // work logged after the refused transition is not dropped with it
    WorklogUploadTest.logWork(window, "1h", null);
    window.menu("Connection", "Upload selected");
    String reason = "{resolution=Resolution is required.}";
    for (long end = System.currentTimeMillis() + 20000; !window.window.problems.getText().contains(reason) && System.currentTimeMillis() < end;)
      Thread.sleep(200);
    assertTrue(window.window.problems.getText(), window.window.problems.getText().contains(reason));
    IssueBuilder issue = john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS);
    assertEquals(Integer.valueOf(1), issue.getValue(IssueField.STATUS_ID));
    assertEquals(Integer.valueOf(-1), issue.getValue(IssueField.RESOLUTION_ID));
    assertEquals(Integer.valueOf(1800), issue.getValue(IssueField.TIMESPENT_SECONDS));
    WorklogUploadTest.logWork(window, "20m", null);
    perform(window, key, RESOLVE, "Won't Fix", "Not worth fixing.");
    assertEquals(Integer.valueOf(5), serverValue(key, IssueField.STATUS_ID, Integer.valueOf(5)));
    assertEquals(Integer.valueOf(2), serverValue(key, IssueField.RESOLUTION_ID, Integer.valueOf(2)));
    assertEquals(Integer.valueOf(6600), serverValue(key, IssueField.TIMESPENT_SECONDS, Integer.valueOf(6600)));
  }

  @Test
  public void offeredTransitionsAreListedAndResolveAsDuplicateIsUploaded() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 1, "Saving twice crashes");
    List names = new ArrayList();
    Category resolve = null;
    for (Object o : john.getWorkflowActions(key, new Progress(), john.getState())) {
      names.add(((Category) o).getName());
      if (((Category) o).getSortOrder() == RESOLVE)
        resolve = (Category) o;
    }
    assertEquals(Arrays.asList("Start Progress", "Resolve Issue", "Close Issue"), names);
    assertEquals(IssueField.RESOLUTION_ID, ((ActionField) resolve.getItems().get(0)).getField());

    Counter step = new Counter(RESOLVE);
    step.getModel().setValue(IssueField.RESOLUTION_ID, DUPLICATE);
    ChangeTracker change = transition(key, step);
    change.getChangeSet().addPair("TST-1", "duplicates");
    john.processIssue(change, new Progress(), john.getState(), null);
    assertEquals(Integer.valueOf(5), change.getIndexMap().get(RESOLVE));
    assertFalse(step.getModel().hasContent());
    IssueBuilder issue = john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS);
    assertEquals(Integer.valueOf(5), issue.getValue(IssueField.STATUS_ID));
    assertEquals(Integer.valueOf(DUPLICATE), issue.getValue(IssueField.RESOLUTION_ID));
    LinkDescriptor link = (LinkDescriptor) ((List) issue.getValue(IssueField.LIST_LINKS)).get(0);
    assertEquals("TST-1", link.getIssueKey());
    assertEquals("duplicates", link.getName());
  }

  /**
   * From the window: TST-2 resolved as a duplicate of TST-1 with Resolve as Duplicate, on a server
   * of its own, is resolved as Duplicate with a "duplicates" link to TST-1 once uploaded.
   */
  @Test
  public void resolveAsDuplicateInTheWindowIsUploaded() throws Exception {
    String url = RunningProgram.newServer(seed -> seed);
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "duplicate", "john", url));
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-2");
    JDialog dialog = null;
    // the item does nothing until the connection's transitions are known: a user clicks it again
    for (long end = System.currentTimeMillis() + 40000; dialog == null && System.currentTimeMillis() < end;) {
      window.menu("Actions", "ArtifactAction.ResolveAsDuplicate");
      try {
        dialog = WindowDriver.dialog("Resolve TST-2 as Duplicate");
      } catch (AssertionError e) {
        // not yet
      }
    }
    assertNotNull("Resolve as Duplicate opens no form", dialog);
    JDialog form = dialog;
    WindowDriver.press(form, "Add Link:");
    WindowDriver.onEdt(() -> {
      WindowDriver.find(form, JTextComponent.class, JTextComponent::isEditable).setText("TST-1");
      JComboBox resolutions = WindowDriver.find(form, JComboBox.class, box -> indexOf(box, "Duplicate") >= 0);
      resolutions.setSelectedIndex(indexOf(resolutions, "Duplicate"));
      return null;
    });
    WindowDriver.press(form, "OK");
    window.menu("Connection", "Upload selected");
    JiraClient client = new JiraClient(url, false, "john", "john", new RemoteSettings(), JiraConnector.getUserAgent());
    client.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    IssueBuilder issue = null;
    List links = new ArrayList();
    // the link is posted after the transition: wait for both
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
      issue = client.getIssue("TST-2", new Progress(), client.getState(), FeedFormat.RSS);
      links.clear();
      for (Object link : (List) issue.getValue(IssueField.LIST_LINKS))
        links.add(((LinkDescriptor) link).getName() + " " + ((LinkDescriptor) link).getIssueKey());
      if (Integer.valueOf(5).equals(issue.getValue(IssueField.STATUS_ID)) && links.contains("duplicates TST-1"))
        break;
    }
    assertEquals(Integer.valueOf(5), issue.getValue(IssueField.STATUS_ID));
    assertEquals(Integer.valueOf(DUPLICATE), issue.getValue(IssueField.RESOLUTION_ID));
    assertTrue(links.toString(), links.contains("duplicates TST-1"));
  }

  @Test
  public void transitionThatTheStatusDoesNotOfferFailsAndStaysPending() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Stop what never started");
    ChangeTracker change = transition(key, new Counter(STOP_PROGRESS));
    try {
      john.processIssue(change, new Progress(), john.getState(), null);
      fail();
    } catch (ServerValidationException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("not valid for " + key));
    }
    assertEquals(1, change.getAttachments().size());
    assertNull(change.getIndexMap());
  }
}
