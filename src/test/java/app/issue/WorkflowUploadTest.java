package app.issue;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 18, workflow: a transition applied to a synced issue waits in its edit history and the
 * upload performs it on the stand-in server; the transitions that the server offers are listed
 * with their screen's fields, resolve as duplicate is uploaded with its resolution and link, and
 * a transition that the issue's status does not offer fails the upload and stays pending.
 */
public class WorkflowUploadTest {
  private static final int RESOLVE = 5;
  private static final int STOP_PROGRESS = 301;
  private static final int START_PROGRESS = 4;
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

  @Test
  public void transitionAppliedToASyncedIssueWaitsInItsEditHistoryAndIsUploaded() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Start on it");
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "workflow", "john");
    Factory store = main.getWorkspace().getFactory();
    JiraConnection connection = (JiraConnection) source.getConnection();
    long end = System.currentTimeMillis() + 20000;
    while (connection.getSyncState().isEmpty() && System.currentTimeMillis() < end)
      Thread.sleep(100);
    Issue issue = null;
    for (Object o : MainWindow.issuesOf(store, source))
      if (key.equals(String.valueOf(o)))
        issue = (Issue) o;
    List issues = Arrays.asList(issue);
    // opened as the window opens it, the issue's workflow actions are downloaded; the action is
    // the one that the connection's transition cache makes of them
    source.queueDownload(Arrays.asList(issue.getFieldValue()));
    ConnectionRegistry registry = (ConnectionRegistry) ServiceLocator.find(ConnectionRegistry.class);
    WorkflowTransitionHandler start = null;
    for (end = System.currentTimeMillis() + 10000; start == null && System.currentTimeMillis() < end; Thread.sleep(100))
      for (Object o : registry.factory.getTransitions().getValues())
        if (((WorkflowTransitionHandler) o).getTransition().getId() == START_PROGRESS)
          start = (WorkflowTransitionHandler) o;
    assertNotNull(start);
    assertEquals("Start Progress " + key, start.getLabel(issues));
    List rows = start.buildChanges(issues, LinkSource.DEFAULT.getSubset(start.getActionId(null)), null);
    IssueEdit edit = new IssueEdit(issue);
    start.apply(edit, rows, null);
    edit.commit(store);
    byte[] history = (byte[]) source.getIssueContext().fieldBindings.editHistoryField.get(issue.getHistory().getCurrent());
    List steps = EditStepCodec.deserialize(history);
    assertEquals(1, steps.size());
    assertEquals(START_PROGRESS, ((Counter) steps.get(0)).getCount());

    source.resultsFor(Arrays.asList(issue.getFieldValue()));
    Object status = null;
    for (end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !Integer.valueOf(3).equals(status);) {
      Thread.sleep(100);
      status = john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS).getValue(IssueField.STATUS_ID);
    }
    assertEquals(Integer.valueOf(3), status);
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
