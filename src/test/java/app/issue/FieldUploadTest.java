package app.issue;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Edit fields and upload: changed fields reach the stand-in server, a change made on the
 * server since the issue was loaded is a conflict, and a value the server refuses is reported; the
 * program's upload retries once after downloading a server change of another field. From the
 * window: what an upload could not do is shown below the issues, and an issue changed on both sides
 * is resolved with the local or the server's value, then uploads again; dates emptied in the
 * window's fields panel are cleared on the server.
 */
public class FieldUploadTest {
  @BeforeClass
  public static void startProgram() throws Exception {
    RunningProgram.started();
  }

  private static IssueBuilder load(JiraClient client) {
    return load(client, "TST-2");
  }

  private static IssueBuilder load(JiraClient client, String key) {
    return client.getIssue(key, new Progress(), ConditionSources.EMPTY, FeedFormat.RSS);
  }

  private static ChangeTracker change(IssueBuilder loaded) {
    ChangeTracker change = RunningProgram.change("TST-2");
    change.setTimestamp((Date) loaded.getValue(IssueField.UPDATED));
    return change;
  }

  @Test
  public void changedFieldsAreUploadedAndAStaleIssueIsAConflict() throws Exception {
    JiraClient admin = RunningProgram.client("admin");
    IssueBuilder before = load(admin);
    ChangeTracker change = change(before);
    change.getChangeSet().setValue(IssueField.ENVIRONMENT, "Windows 11");
    change.getChangeSet().setValue(IssueField.PRIORITY_ID, Integer.valueOf(2));
    admin.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
    assertFalse(change.getChangeSet().hasContent());
    IssueBuilder after = load(admin);
    assertEquals("Windows 11", after.getValue(IssueField.ENVIRONMENT));
    assertEquals(Integer.valueOf(2), after.getValue(IssueField.PRIORITY_ID));
    assertEquals(after.getValue(IssueField.UPDATED), change.getTimestamp());

    // the issue as loaded ten minutes before is out of date now
    ChangeTracker stale = change(before);
    stale.setTimestamp(new Date(stale.getTimestamp().getTime() - 600000L));
    stale.getChangeSet().setValue(IssueField.ENVIRONMENT, "Linux");
    try {
      admin.processIssue(stale, new Progress(), ConditionSources.EMPTY, null);
      fail();
    } catch (UploadConflictException e) {
      assertSame(stale, e.getIssue());
      assertEquals("Linux", stale.getChangeSet().getValue(IssueField.ENVIRONMENT));
    }
    assertEquals("Windows 11", load(admin).getValue(IssueField.ENVIRONMENT));
  }

  private static IssueSource synced;

  /**
   * The program's connection of the tests, once its first sync is done.
   */
  private static synchronized IssueSource synced(Main main) throws Exception {
    if (synced == null) {
      synced = RunningProgram.connect(main, "upload", "admin");
      RunningProgram.awaitSync(synced);
    }
    return synced;
  }

  private static void changeOnServer(JiraClient admin, String key, IssueField field, String value) {
    ChangeTracker change = RunningProgram.change(key);
    change.setTimestamp((Date) admin.getIssue(key, new Progress(), admin.getState(), FeedFormat.RSS).getValue(IssueField.UPDATED));
    change.getChangeSet().setValue(field, value);
    admin.processIssue(change, new Progress(), admin.getState(), null);
  }

  @Test
  public void uploadRetriesOnceAfterAServerChangeOfAnotherFieldAndReportsRefusal() throws Exception {
    Main main = RunningProgram.started();
    IssueSource source = synced(main);
    long end;
    JiraClient admin = RunningProgram.client("admin");
    // since the sync, the server changed another field of TST-1
    changeOnServer(admin, "TST-1", IssueField.ENVIRONMENT, "Changed on the server");
    IssueFields fields = source.getFieldContext().fieldBindings;
    IssueSession session = main.getWorkspace().getFactory().openSession();
    String[][] edits = {{"TST-1", "Changed here"}, {"TST-2", ""}};
    FieldValue[] issues = new FieldValue[edits.length];
    for (int i = 0; i < edits.length; i++) {
      issues[i] = source.findIssueByKey(edits[i][0]).getFieldValue();
      fields.summaryField.setValue(session.getSink(issues[i], Flags.LOCAL), new TextLinkValue(edits[i][1]));
    }
    session.commit();

    UploadTask upload = (UploadTask) source.resultsFor(Collections.emptyList());
    upload.getStateHolder().setValue(null);
    upload.getDefaults().getFailures().clear();
    source.resultsFor(Arrays.asList(issues));
    for (end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
      if (upload.getStateHolder().getValue() != null && !upload.busyFlag.get())
        break;
    assertEquals(UploadState.FAILED, upload.getStateHolder().getValue());
    IssueBuilder retried = load(admin, "TST-1");
    assertEquals("Changed here", retried.getValue(IssueField.SUMMARY));
    assertEquals("Changed on the server", retried.getValue(IssueField.ENVIRONMENT));
    Map reported = new HashMap();
    for (Object failure : upload.getDefaults().getFailures())
      reported.put(((IssueHistoryEvent) failure).getItem(), ((IssueHistoryEvent) failure).getSummary());
    assertEquals(1, reported.size());
    assertTrue(reported.toString(), String.valueOf(reported.get(issues[1])).contains("You must specify a summary"));
    assertFalse(FieldUtils.getChanges(source.findIssueByKey("TST-2")).isEmpty());
  }

  private static Object priority(JiraClient admin, String key) {
    return admin.getIssue(key, new Progress(), admin.getState(), FeedFormat.RSS).getValue(IssueField.PRIORITY_ID);
  }

  /**
   * Sets the issue's priority in the window's fields panel and saves the edit.
   */
  private static void editPriority(WindowDriver window, String key, String priority) throws Exception {
    window.select(key);
    WindowDriver.onEdt(() -> {
      JComboBox box = WindowDriver.find(window.window.frame, JComboBox.class, b -> {
        for (int i = 0; i < b.getItemCount(); i++)
          if (priority.equals(String.valueOf(b.getItemAt(i))))
            return true;
        return false;
      });
      for (int i = 0; i < box.getItemCount(); i++)
        if (priority.equals(String.valueOf(box.getItemAt(i))))
          box.setSelectedIndex(i);
      return null;
    });
    window.menu("Edit", "Save");
  }

  /**
   * Clicks Upload selected until the value is the expected one (an issue that a download holds
   * waits for a later upload), at most 20 seconds; gives the value.
   */
  private static Object upload(WindowDriver window, Object expected, Callable value) throws Exception {
    Object found = null;
    for (long end = System.currentTimeMillis() + 20000; !expected.equals(found) && System.currentTimeMillis() < end;) {
      window.menu("Connection", "Upload selected");
      found = WindowDriver.await(expected, value);
    }
    return found;
  }

  @Test
  public void conflictIsShownAndResolvedWithTheLocalOrTheServersValue() throws Exception {
    Main main = RunningProgram.started();
    JiraClient admin = RunningProgram.client("admin");
    String mine = RunningProgram.createIssue(admin, "TST", 10000, 1, "Local value kept");
    String theirs = RunningProgram.createIssue(admin, "TST", 10000, 1, "Server value taken");
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "conflict", "admin"));
    WindowDriver window = WindowDriver.open(main);
    WindowDriver.onEdt(() -> {
      window.window.connectionList.setSelectedValue(source, false);
      return null;
    });
    for (String key : new String[] {mine, theirs}) {
      editPriority(window, key, "Blocker");
      // Minor, set on the server after the issue was edited in the window
      ChangeTracker change = RunningProgram.change(key);
      change.setTimestamp((Date) admin.getIssue(key, new Progress(), admin.getState(), FeedFormat.RSS).getValue(IssueField.UPDATED));
      change.getChangeSet().setValue(IssueField.PRIORITY_ID, Integer.valueOf(4));
      admin.processIssue(change, new Progress(), admin.getState(), null);
    }
    window.select(mine, theirs);
    // each in conflict, found by the upload or by the download that selecting it started
    assertEquals("#\n#", upload(window, "#\n#", () -> window.window.problems.getText().replaceAll("("
      + mine + "|" + theirs + "): Upload Conflict: .*conflict.*", "#")));
    assertEquals(Integer.valueOf(4), priority(admin, mine));

    window.select(mine);
    window.menu("Actions", "Resolve Conflict: Keep Local Values");
    window.select(theirs);
    window.menu("Actions", "Resolve Conflict: Take Server Values");
    window.select(mine, theirs);
    assertEquals(Integer.valueOf(1), upload(window, Integer.valueOf(1), () -> priority(admin, mine)));
    assertEquals("", WindowDriver.await("", () -> window.window.problems.getText()));
    assertEquals(Integer.valueOf(4), priority(admin, theirs));
    // the server's value stands in the window, and the next edit is uploaded
    editPriority(window, theirs, "Trivial");
    assertEquals(Integer.valueOf(5), upload(window, Integer.valueOf(5), () -> priority(admin, theirs)));
  }

  /**
   * Chooses the first item of that text in the fields panel's selector of that label, as a user
   * does; fails when it offers none.
   */
  private static void choose(WindowDriver window, String label, String text) throws Exception {
    WindowDriver.onEdt(() -> {
      Component shown = WindowDriver.find(window.window.frame, JLabel.class, l -> label.equals(l.getText())).getLabelFor();
      JComboBox box = shown instanceof JComboBox ? (JComboBox) shown : WindowDriver.find((Container) shown, JComboBox.class, b -> true);
      for (int i = 0; i < box.getItemCount(); i++)
        if (text.equals(String.valueOf(box.getItemAt(i)))) {
          box.setSelectedIndex(i);
          return null;
        }
      throw new AssertionError(label + " offers no " + text);
    });
  }

  /**
   * The window, showing a new connection of john's to the server.
   */
  private static WindowDriver windowOn(String server, String name) throws Exception {
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(RunningProgram.started(), name, "john", server));
    WindowDriver window = WindowDriver.open(RunningProgram.started());
    WindowDriver.onEdt(() -> {
      window.window.connectionList.setSelectedValue(source, false);
      return null;
    });
    return window;
  }

  /**
   * Types the text into the fields panel's field of that label and leaves it by Tab, as a user does.
   */
  private static void typeAndTab(WindowDriver window, String label, String text) throws Exception {
    JTextComponent field = window.field(label);
    window.type(label, text);
    WindowDriver.await(true, () -> WindowDriver.onEdt(field::isFocusOwner));
    WindowDriver.onEdt(() -> {
      field.transferFocus();
      return null;
    });
    WindowDriver.await(false, () -> WindowDriver.onEdt(field::isFocusOwner));
  }

  /**
   * TST-1's feed on the server, as john reads it.
   */
  private static String feed(String server) throws Exception {
    try (InputStream in = new URL(server + "/browse/TST-1?decorator=none&view=rss&os_username=john&os_password=john").openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Values cleared in the fields panel are cleared on the server: None chosen in Assign To and in a
   * select field unassigns the issue and clears it, an emptied date (Tab takes the empty text) is
   * no date, and they stay so in the window after a sync.
   */
  @Test
  public void valuesClearedInThePanelAreClearedOnTheServer() throws Exception {
    String server = RunningProgram.newServer(seed -> seed);
    WindowDriver window = windowOn(server, "cleared");
    window.select("TST-1");
    choose(window, "Assign To:", "None");
    choose(window, "Severity:", "None");
    typeAndTab(window, "Release Date:", "");
    typeAndTab(window, "Due Date:", "");
    window.menu("Edit", "Save");
    Callable<String> cleared = () -> {
      String text = feed(server);
      return text.contains("<assignee username=\"-1\">") && !text.contains("Severity") && !text.contains("<due>")
        && !text.contains("Release Date") ? "cleared" : text;
    };
    assertEquals("cleared", upload(window, "cleared", cleared));
    window.menu("Connection", "Sync");
    window.select("TST-2");
    window.select("TST-1");
    assertEquals("", window.field("Due Date:").getText());
    assertEquals("", window.field("Release Date:").getText());
  }

  /**
   * A user's name typed into Assign To and taken by Tab assigns the issue to that user on the
   * server.
   */
  @Test
  public void nameTypedInAssignToIsUploaded() throws Exception {
    String server = RunningProgram.newServer(seed -> seed);
    WindowDriver window = windowOn(server, "typed");
    window.select("TST-1");
    typeAndTab(window, "Assign To:", "mary");
    window.menu("Edit", "Save");
    assertEquals("mary", upload(window, "mary", () -> feed(server).contains("<assignee username=\"mary\">") ? "mary" : feed(server)));
  }

  @Test
  public void refusedValueIsReportedAndStaysToUpload() throws Exception {
    JiraClient admin = RunningProgram.client("admin");
    ChangeTracker change = change(load(admin));
    change.getChangeSet().setValue(IssueField.LIST_FIXED_VERSION_IDS, Arrays.asList(Integer.valueOf(99999)));
    try {
      admin.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
      fail();
    } catch (InvalidFieldValueException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("fixVersions=invalid value 99999"));
    }
    assertTrue(change.getChangeSet().hasContent());
  }

  @Test
  public void updateTimesWithinToleranceOrExactlyAnHourApartAreNoConflict() {
    ChangeTracker change = RunningProgram.change("TST-2");
    Date local = new Date(1000000000L);
    SyncUtil.checkUpdateConflict(local, new Date(local.getTime() + SyncUtil.updateTolerance), change, null);
    // a server a time zone off reports the same moment an hour apart
    SyncUtil.checkUpdateConflict(local, new Date(local.getTime() - 3600000L - 500), change, null);
    try {
      SyncUtil.checkUpdateConflict(local, new Date(local.getTime() + SyncUtil.updateTolerance + 1), change, null);
      fail();
    } catch (UploadConflictException e) {
      // expected
    }
    try {
      SyncUtil.checkUpdateConflict(null, local, change, null);
      fail();
    } catch (CompatibilityException e) {
      // the issue was never loaded
    }
  }
}
