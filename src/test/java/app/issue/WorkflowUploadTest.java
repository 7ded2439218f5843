package app.issue;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.almworks.util.detach.Lifespan;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 18, workflow: a transition applied to a synced issue waits in its edit history and the
 * upload performs it on the stand-in server; the value chosen on a transition's screen is uploaded
 * with it; the transitions that the server offers are listed with their screen's fields, resolve
 * as duplicate is uploaded with its resolution and link, and a transition that the issue's status
 * does not offer fails the upload and stays pending.
 */
public class WorkflowUploadTest {
  private static final int RESOLVE = 5;
  private static final int STOP_PROGRESS = 301;
  private static final int START_PROGRESS = 4;
  private static final int DUPLICATE = 3;
  private static JiraClient john;
  private static Factory store;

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

  /**
   * A program started and connected as john, after its first sync.
   */
  private static IssueSource synced() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "workflow", "john");
    store = main.getWorkspace().getFactory();
    RunningProgram.awaitSync(source);
    return source;
  }

  private static Issue issue(IssueSource source, String key) {
    for (Object o : MainWindow.issuesOf(store, source))
      if (key.equals(String.valueOf(o)))
        return (Issue) o;
    return null;
  }

  /**
   * The transition's action, once the issue is opened as the window opens it: its workflow actions
   * are downloaded, and the action is the one that the connection's transition cache makes of them.
   */
  private static WorkflowTransitionHandler action(IssueSource source, Issue issue, int id) throws Exception {
    source.queueDownload(Arrays.asList(issue.getFieldValue()));
    ConnectionRegistry registry = (ConnectionRegistry) ServiceLocator.find(ConnectionRegistry.class);
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
      for (Object o : registry.factory.getTransitions().getValues())
        if (((WorkflowTransitionHandler) o).getTransition().getId() == id && ((WorkflowTransitionHandler) o).getContext() == source)
          return (WorkflowTransitionHandler) o;
    return null;
  }

  private static Object serverValue(String key, IssueField field, Object expected) throws Exception {
    Object value = null;
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !expected.equals(value); Thread.sleep(100))
      value = john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS).getValue(field);
    return value;
  }

  @Test
  public void transitionAppliedToASyncedIssueWaitsInItsEditHistoryAndIsUploaded() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Start on it");
    IssueSource source = synced();
    Issue issue = issue(source, key);
    List issues = Arrays.asList(issue);
    WorkflowTransitionHandler start = action(source, issue, START_PROGRESS);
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
    assertEquals(Integer.valueOf(3), serverValue(key, IssueField.STATUS_ID, Integer.valueOf(3)));
  }

  @Test
  public void resolutionChosenOnTheResolveScreenIsUploadedWithTheTransition() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Resolve it");
    IssueSource source = synced();
    Issue issue = issue(source, key);
    List issues = Arrays.asList(issue);
    WorkflowTransitionHandler resolve = action(source, issue, RESOLVE);
    List rows = resolve.buildChanges(issues, LinkSource.DEFAULT.getSubset(resolve.getActionId(null)), null);
    OrderedSearch resolution = null;
    for (Object row : rows)
      if (row instanceof OrderedSearch && ((OrderedSearch) row).getField().equals(source.getIssueContext().fieldBindings.resolutionField.getRef()))
        resolution = (OrderedSearch) row;
    assertNotNull(rows.toString(), resolution);
    CommentTextArea box = (CommentTextArea) resolution.createEditor(Lifespan.FOREVER, new Refreshable() {
      public void refresh() {
      }
    }, null, issues, new SessionContext()).getFirst();
    // Won't Fix, not the first resolution that the server would set by itself
    box.getModel().setSelectedItem(box.getModel().getItems().get(1));
    IssueEdit edit = new IssueEdit(issue);
    resolution.apply(edit, box);
    resolve.apply(edit, rows, null);
    edit.commit(store);

    source.resultsFor(Arrays.asList(issue.getFieldValue()));
    assertEquals(Integer.valueOf(5), serverValue(key, IssueField.STATUS_ID, Integer.valueOf(5)));
    assertEquals(Integer.valueOf(2), serverValue(key, IssueField.RESOLUTION_ID, Integer.valueOf(2)));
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
