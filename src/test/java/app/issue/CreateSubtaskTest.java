package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.almworks.util.TypedKey;
import org.junit.Test;

/**
 * Job 11, create an issue or sub-task: a sub-task record saved as the New Sub-Task form saves it
 * stays new through its local edit, and its upload creates the sub-task under its parent on the
 * stand-in server; a create retried after a lost reply finds the issue made before (duplicate guard).
 */
public class CreateSubtaskTest {
  private static final int SUB_TASK = 5;

  private static Object type(IssueStore store, AbstractNamedIdItem types, int id) {
    for (Object item : store.createQuery().under(types.getSourceArtifact(), true).result().toList())
      if (Integer.valueOf(id).equals(types.getValue(ColumnKeys.idColumn, (ArtifactValue) item)))
        return ((ArtifactValue) item).getFieldValue();
    return null;
  }

  @Test
  public void savedSubtaskRecordIsUploadedUnderItsParent() throws Exception {
    Main main = RunningProgram.started();
    final IssueSource source = RunningProgram.connect(main, "create", "john");
    JiraConnection connection = (JiraConnection) source.getConnection();
    long end = System.currentTimeMillis() + 20000;
    while (connection.getSyncState().isEmpty() && System.currentTimeMillis() < end)
      Thread.sleep(100);
    ArtifactValue parent = source.findIssueByKey("TST-3");
    assertNotNull(parent);

    // the record as the action prepares it, and the form's save of it
    final FieldValue record = IssueFactory.createRecord(source);
    IssueFields fields = source.getFieldContext().fieldBindings;
    IssueSession session = source.getStore().openSession();
    final ArtifactSink sink = session.getSink(record, Flags.LOCAL);
    fields.projectField.getBinding().setValue(sink, fields.projectField.getBinding().get(parent));
    fields.typeField.getBinding().setValue(sink, type(source.cache, fields.typeField.getConvertor(), SUB_TASK));
    fields.summaryField.setValue(sink, new TextLinkValue("Split the parser"));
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
    assertTrue(record.isNew());

    source.resultsFor(Arrays.asList(record));
    JiraClient john = RunningProgram.client("john");
    List subtasks = null;
    for (end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
      subtasks = (List) john.getIssue("TST-3", new Progress(), john.getState(), FeedFormat.RSS).getValue(IssueField.LIST_SUBTASKS);
      if (subtasks != null && !subtasks.isEmpty())
        break;
    }
    assertEquals(1, subtasks.size());
    IssueBuilder created = john.getIssue(((NamedCount) subtasks.get(0)).getName(), new Progress(), john.getState(), FeedFormat.RSS);
    assertEquals("Split the parser", created.getValue(IssueField.SUMMARY));
    assertEquals("One part of the task", created.getValue(IssueField.DESCRIPTION));
    assertEquals("TST-3", created.getValue(IssueField.PARENT));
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
