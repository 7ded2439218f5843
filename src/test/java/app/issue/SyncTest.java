package app.issue;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Synchronize: the first sync of a new connection logs in to the server and brings every
 * issue of its chosen projects (of all, when none are chosen) into the local store, each once, as
 * the main window lists them, with its comments; an issue's details download then adds the rest of
 * its details, and an incremental sync brings what changed on the server since.
 */
public class SyncTest {
  @Test
  public void firstSyncStoresEachIssueOnce() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "c1", "admin", RunningProgram.newServer(seed -> seed));
    Factory store = main.getWorkspace().getFactory();
    JiraConnection connection = (JiraConnection) source.getConnection();
    long end = System.currentTimeMillis() + 20000;
    // the sync state is kept once a sync has finished
    while (connection.getSyncState().isEmpty() && System.currentTimeMillis() < end)
      Thread.sleep(100);
    List issues = MainWindow.issuesOf(store, source);
    Set keys = new TreeSet();
    for (Object issue : issues)
      keys.add(String.valueOf(issue));
    assertEquals("[DEMO-1, TST-1, TST-2, TST-3]", keys.toString());
    assertEquals(4, issues.size());
    IssueFields fields = connection.getContainer().fieldBindings;
    Artifact[] comments = (Artifact[]) fields.comments.getFieldStorage().get(source.findIssueByKey("TST-1"));
    assertEquals("I can see it too.", source.getValueIndex().comments.getStatusOf(comments[0]).getText());
    // a synced issue's details download brings its workflow actions into the store
    source.queueDownload(Collections.singleton(source.findIssueByKey("TST-1").getFieldValue()));
    Artifact[] actions = null;
    for (end += 10000; actions == null && System.currentTimeMillis() < end; Thread.sleep(100))
      actions = (Artifact[]) fields.workflowActionsField.get(source.findIssueByKey("TST-1"));
    assertTrue(actions.length > 0);

    // an issue made on the server since then arrives with the next, incremental sync
    String key = RunningProgram.createIssue(connection.getClient(DownloadType.UPLOAD), "TST", 10000, 3, "Made after the first sync");
    ((Synchronizer) connection.getComponent(Synchronizer.ROLE)).sync(IssueScope.fromSettings(source));
    for (end += 10000; source.findIssueByKey(key) == null && System.currentTimeMillis() < end; Thread.sleep(100));
    assertEquals(5, MainWindow.issuesOf(store, source).size());
  }

  @Test
  public void syncOfChosenProjectsLeavesTheOthersOut() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    LinkSource settings = RunningProgram.connectionSettings("admin");
    settings.setString("projects", "10001");
    main.getWorkspace().updateConfiguration("demo", settings);
    IssueSource source = (IssueSource) main.getWorkspace().findConnection("demo");
    RunningProgram.awaitSync(source);
    assertEquals("[DEMO-1]", MainWindow.issuesOf(main.getWorkspace().getFactory(), source).toString());
  }

  @Test
  public void connectionMadeLaterSyncsFromItsOwnStart() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    LinkSource settings = RunningProgram.connectionSettings("john");
    settings.setString("projects", "10001");
    main.getWorkspace().updateConfiguration("c1", settings);
    IssueSource first = RunningProgram.awaitSync((IssueSource) main.getWorkspace().findConnection("c1"));
    // what the first connection keeps of the server's metadata is saved, as it is 5 seconds after a change
    first.getCoreContext().getPageState().saveToStore();
    // another user's connection to the same server keeps and lists its own copy of DEMO-1
    IssueSource second = RunningProgram.awaitSync(RunningProgram.connect(main, "c2", "mary"));
    Set keys = new TreeSet();
    for (Object issue : MainWindow.issuesOf(main.getWorkspace().getFactory(), second))
      keys.add(String.valueOf(issue));
    assertEquals("[DEMO-1, TST-1, TST-2, TST-3]", keys.toString());
    assertEquals("[DEMO-1]", MainWindow.issuesOf(main.getWorkspace().getFactory(), first).toString());
  }
}
