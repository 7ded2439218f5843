package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.almworks.util.TypedKey;
import org.junit.Test;

/**
 * Create an issue or sub-task: New Sub-Task run in the window names its parent by key and
 * makes a record that is listed by its summary; Upload selected creates the sub-task under its
 * parent on the stand-in server and makes the record that issue; one under a sub-task is refused; a create
 * retried after a lost reply finds the issue made before (duplicate guard).
 */
public class CreateSubtaskTest {
  private static final int SUB_TASK = 5;

  private static Object type(IssueStore store, AbstractNamedIdItem types, int id) {
    for (Object item : store.createQuery().under(types.getSourceArtifact(), true).result().toList())
      if (Integer.valueOf(id).equals(types.getValue(ColumnKeys.idColumn, (ArtifactValue) item)))
        return ((ArtifactValue) item).getFieldValue();
    return null;
  }

  /**
   * A connection of the running program, once its first sync is done.
   */
  private static IssueSource synced(String id) throws Exception {
    IssueSource source = RunningProgram.connect(RunningProgram.started(), id, "john");
    RunningProgram.awaitSync(source);
    return source;
  }

  /**
   * The record of a new sub-task as the action prepares it, and the form's save of it.
   */
  private static FieldValue subtaskRecord(final IssueSource source, ArtifactValue parent, String summary) {
    assertNotNull(parent);
    FieldValue record = IssueFactory.createRecord(source);
    IssueFields fields = source.getFieldContext().fieldBindings;
    IssueSession session = source.getStore().openSession();
    final ArtifactSink sink = session.getSink(record, Flags.LOCAL);
    fields.projectField.getBinding().setValue(sink, fields.projectField.getBinding().get(parent));
    fields.typeField.getBinding().setValue(sink, type(source.cache, fields.typeField.getConvertor(), SUB_TASK));
    fields.summaryField.setValue(sink, new TextLinkValue(summary));
    fields.idField.setValue(sink, new TextLinkValue("One part of the task"));
    source.getFieldContext().linkManager.fillLinks(new FieldSet() {
      public Notifier getNotifier() {
        return source.getConnection().getNotifier();
      }

      public ArtifactSink getSink() {
        return sink;
      }

      public Object fetchValue(TypedKey role) {
        return source.getConnection().fetchValue(role);
      }
    }, parent);
    session.commit();
    return record;
  }

  private static IssueBuilder created(JiraClient john, String summary) throws Exception {
    for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(200))
      for (int n = 4; n < 8; n++) {
        IssueBuilder issue = john.getIssue("TST-" + n, new Progress(), john.getState(), FeedFormat.RSS);
        if (issue != null && summary.equals(issue.getValue(IssueField.SUMMARY)))
          return issue;
      }
    throw new AssertionError("the server has no issue " + summary);
  }

  @Test
  public void subtaskMadeInTheWindowIsListedAndCreatedUnderItsParent() throws Exception {
    Main main = RunningProgram.started();
    synced("create");
    WindowDriver window = WindowDriver.open(main);
    JiraClient john = RunningProgram.client("john");
    window.select("TST-1");
    window.menu("Actions", "New Sub-Task");
    JDialog form = WindowDriver.dialog("New Sub-Task");
    WindowDriver.onEdt(() -> {
      // the parent is named by its key
      assertNotNull(WindowDriver.find(form, JLabel.class, l -> "TST-1".equals(l.getText())));
      WindowDriver.find(form, JTextField.class, t -> true).setText("Check the A3 driver");
      return null;
    });
    WindowDriver.press(form, "OK");
    assertTrue(window.select("Check the A3 driver").get(0).isNew());
    window.menu("Connection", "Upload selected");
    IssueBuilder server = created(john, "Check the A3 driver");
    assertEquals("TST-1", server.getValue(IssueField.PARENT));

    // the record is the created issue now: listed by the server's key, and a second upload makes no other
    window.select((String) server.getValue(IssueField.KEY));
    window.menu("Connection", "Upload selected");
    Thread.sleep(2000);
    // TST-3 and the new one
    assertEquals(2, ((List) john.getIssue("TST-1", new Progress(), john.getState(), FeedFormat.RSS).getValue(IssueField.LIST_SUBTASKS)).size());
  }

  @Test
  public void subtaskOfASubtaskIsRefusedAndStaysNew() throws Exception {
    IssueSource source = synced("create-refused");
    FieldValue record = subtaskRecord(source, source.findIssueByKey("TST-3"), "Too deep");
    UploadTask upload = upload(source, record);
    assertTrue(record.isNew());
    IssueHistoryEvent failure = (IssueHistoryEvent) upload.getDefaults().getFailures().iterator().next();
    assertEquals("Cannot add sub-task. Issue TST-3 is a sub-task itself.", failure.getSummary());
    JiraClient john = RunningProgram.client("john");
    assertNull(john.getIssue("TST-3", new Progress(), john.getState(), FeedFormat.RSS).getValue(IssueField.LIST_SUBTASKS));
  }

  /**
   * Queues the issue for upload as the window's upload does, and waits until the upload is done.
   */
  private static UploadTask upload(IssueSource source, FieldValue issue) throws InterruptedException {
    UploadTask upload = (UploadTask) source.resultsFor(Arrays.asList(issue));
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
      && (!upload.pendingKeys.isEmpty() || upload.busyFlag.get()); )
      Thread.sleep(50);
    return upload;
  }

  @Test
  public void retriedCreateWhoseFirstAttemptReachedTheServerReusesThatIssue() throws Exception {
    RunningProgram.started();
    RemoteSettings state = new RemoteSettings();
    JiraClient john = new JiraClient(RunningProgram.serverUrl(), false, "john", "john", state, JiraConnector.getUserAgent());
    john.setCredentials(FormatSettings.DEFAULT, ReaderOptions.DEFAULT);
    String first = RunningProgram.createIssue(john, "TST", 10000, 3, "Reply lost on the way");
    // the reply to the first attempt was lost, so its record is still there when the upload is retried
    state.put("createIssueAttempt:Reply lost on the way:TST:3:null", Long.valueOf(System.currentTimeMillis()));
    assertEquals(first, RunningProgram.createIssue(john, "TST", 10000, 3, "Reply lost on the way"));
    assertNotEquals(first, RunningProgram.createIssue(john, "TST", 10000, 3, "Reply lost on the way"));
  }
}
