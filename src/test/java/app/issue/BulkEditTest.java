package app.issue;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;
import org.junit.Test;

/**
 * Job 23, bulk edit: the registered edit action gives one form for several synced issues, and the
 * value chosen in its assignee row becomes a pending local change of each issue.
 */
public class BulkEditTest {
  @Test
  public void chosenAssigneeIsPendingOnEachIssue() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "c1", "admin");
    Factory store = main.getWorkspace().getFactory();
    JiraConnection connection = (JiraConnection) source.getConnection();
    long end = System.currentTimeMillis() + 20000;
    while (connection.getSyncState().isEmpty() && System.currentTimeMillis() < end)
      Thread.sleep(100);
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
    for (Iterator ii = rows.iterator(); ii.hasNext();) {
      Object row = ii.next();
      if (row instanceof SearchRequest)
        assignee = (FieldEditor) row;
    }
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

    for (Iterator ii = issues.iterator(); ii.hasNext();) {
      IssueEdit edit = new IssueEdit((Issue) ii.next());
      assignee.apply(edit, component);
      action.apply(edit, rows, null);
      edit.commit(store);
    }
    for (Iterator ii = issues.iterator(); ii.hasNext();) {
      Issue issue = (Issue) ii.next();
      Bindings pending = (Bindings) FieldUtils.getChanges(issue.getHistory().getCurrent()).get(attribute);
      assertNotNull(issue + " has no pending assignee", pending);
      assertEquals(chosen.getArtifact().getId(), ((Artifact) pending.get(Artifact.class)).getId());
    }
  }
}
