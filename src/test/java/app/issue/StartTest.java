package app.issue;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Job 1, start the back end: the connector registers its actions, and a connection saved in one run
 * is opened again by the next start on the same folder.
 */
public class StartTest {
  @Test
  public void startRegistersActionsAndReopensSavedConnections() throws Exception {
    File home = RunningProgram.newFolder();
    Main first = Main.start(home);
    Map actions = first.getActions().getActions();
    assertTrue(actions.get("ArtifactAction.CreateLink") instanceof CreateLinkAction);
    assertTrue(actions.get("ArtifactAction.Assign") instanceof AssignIssueAction);
    assertTrue(actions.containsKey("Edit.DeleteAttachment"));
    IssueSource opened = RunningProgram.connect(first, "c1", "admin");
    assertEquals(List.of(opened), first.getWorkspace().getConnectionRegistry().getItems());

    Main second = Main.start(home);
    List reopened = second.getWorkspace().getConnectionRegistry().getItems();
    assertEquals(1, reopened.size());
    IssueSource source = (IssueSource) reopened.get(0);
    assertEquals("c1", source.getId());
    assertEquals(RunningProgram.serverUrl(), source.getContext().getString("baseURL", null));
    assertEquals("admin", source.getContext().getString("username", null));
  }
}
