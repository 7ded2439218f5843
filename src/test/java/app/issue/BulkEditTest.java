package app.issue;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;
import org.junit.Test;

/**
 * Job 23, bulk edit: the registered edit action gives one form for several synced issues, the
 * values chosen in its assignee and priority rows become pending local changes of each issue, and
 * the upload brings the chosen priority to the server.
 */
public class BulkEditTest {
  @Test
  public void chosenAssigneeIsPendingOnEachIssueAndChosenPriorityIsUploaded() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "c1", "admin");
    Factory store = main.getWorkspace().getFactory();
    RunningProgram.awaitSync(source);
    List issues = Collections15.arrayList();
    for (Iterator ii = MainWindow.issuesOf(store, source).iterator(); ii.hasNext();) {
      Issue issue = (Issue) ii.next();
      if (String.valueOf(issue).equals("TST-1") || String.valueOf(issue).equals("TST-2"))
        issues.add(issue);
    }
    assertEquals(2, issues.size());

    EditArtifactAction action = (EditArtifactAction) main.getActions().getActions().get("Edit.EditArtifact");
    assertEquals("Edit 2 Issues", action.getLabel(issues));
    List rows = action.buildChanges(issues, LinkSource.DEFAULT.getSubset(action.getActionId(null)), null);
    FieldEditor assignee = null;
    OrderedSearch priority = null;
    for (Iterator ii = rows.iterator(); ii.hasNext();) {
      Object row = ii.next();
      if (row instanceof SearchRequest)
        assignee = (FieldEditor) row;
      if (row instanceof OrderedSearch && ((OrderedSearch) row).getField().equals(source.getIssueContext().fieldBindings.priorityField.getRef()))
        priority = (OrderedSearch) row;
    }
    assertNotNull(rows.toString(), priority);
    assertNotNull(rows.toString(), assignee);
    CommentTextArea component = (CommentTextArea) assignee.createEditor(Lifespan.FOREVER, new Refreshable() {
      public void refresh() {
      }
    }, null, issues, new SessionContext()).getFirst();
    Artifact attribute = source.getIssueContext().fieldBindings.assigneeField.getRef();
    ColumnValue chosen = null;
    // a user that neither issue has yet
    for (Iterator ii = component.getModel().getItems().iterator(); ii.hasNext() && chosen == null;) {
      Object choice = ii.next();
      Artifact user = choice instanceof ColumnValue ? ((ColumnValue) choice).getArtifact() : null;
      if (user != null && !user.equals(((Issue) issues.get(0)).get(attribute)) && !user.equals(((Issue) issues.get(1)).get(attribute)))
        chosen = (ColumnValue) choice;
    }
    assertNotNull(component.getModel().getItems().toString(), chosen);
    component.getModel().setSelectedItem(chosen);
    CommentTextArea priorityBox = (CommentTextArea) priority.createEditor(Lifespan.FOREVER, new Refreshable() {
      public void refresh() {
      }
    }, null, issues, new SessionContext()).getFirst();
    // Trivial: the seeded issues are Critical and Major
    priorityBox.getModel().setSelectedItem(priorityBox.getModel().getItems().get(4));

    List uploaded = Collections15.arrayList();
    for (Iterator ii = issues.iterator(); ii.hasNext();) {
      Issue issue = (Issue) ii.next();
      uploaded.add(issue.getFieldValue());
      IssueEdit edit = new IssueEdit(issue);
      assignee.apply(edit, component);
      priority.apply(edit, priorityBox);
      action.apply(edit, rows, null);
      edit.commit(store);
    }
    for (Iterator ii = issues.iterator(); ii.hasNext();) {
      Issue issue = (Issue) ii.next();
      Bindings pending = (Bindings) FieldUtils.getChanges(issue.getHistory().getCurrent()).get(attribute);
      assertNotNull(issue + " has no pending assignee", pending);
      assertEquals(chosen.getArtifact().getId(), ((Artifact) pending.get(Artifact.class)).getId());
    }

    source.resultsFor(uploaded);
    JiraClient admin = RunningProgram.client("admin");
    for (String key : new String[] {"TST-1", "TST-2"}) {
      Object value = null;
      for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !Integer.valueOf(5).equals(value); Thread.sleep(100))
        value = admin.getIssue(key, new Progress(), admin.getState(), FeedFormat.RSS).getValue(IssueField.PRIORITY_ID);
      assertEquals(key, Integer.valueOf(5), value);
    }
  }
}
