package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.almworks.util.TypedKey;
import org.junit.Test;

/**
 * Job 11, create an issue or sub-task: a sub-task record saved as the New Sub-Task form saves it
 * stays new through its local edit, and its upload creates the sub-task under its parent on the
 * stand-in server and makes the record that issue; one under a sub-task is refused; a create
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

  @Test
  public void savedSubtaskRecordIsUploadedUnderItsParent() throws Exception {
    IssueSource source = synced("create");
    FieldValue record = subtaskRecord(source, source.findIssueByKey("TST-2"), "Split the parser");
    assertTrue(record.isNew());

    upload(source, record);
    JiraClient john = RunningProgram.client("john");
    List subtasks = (List) john.getIssue("TST-2", new Progress(), john.getState(), FeedFormat.RSS).getValue(IssueField.LIST_SUBTASKS);
    assertEquals(1, subtasks.size());
    String key = ((NamedCount) subtasks.get(0)).getName();
    IssueBuilder created = john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS);
    assertEquals("Split the parser", created.getValue(IssueField.SUMMARY));
    assertEquals("One part of the task", created.getValue(IssueField.DESCRIPTION));
    assertEquals("TST-2", created.getValue(IssueField.PARENT));

    // the record is the created issue now: it carries the server's key, and a second upload makes no other
    assertSame(record, source.findIssueByKey(key).getFieldValue());
    assertFalse(record.isNew());
    upload(source, record);
    assertEquals(1, ((List) john.getIssue("TST-2", new Progress(), john.getState(), FeedFormat.RSS).getValue(IssueField.LIST_SUBTASKS)).size());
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
