package app.issue;

import static org.junit.Assert.*;

import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Create an issue: New Issue in the window makes a record of the connection's prototype,
 * edited in its fields panel (summary, project, and the project's issue types) and uploaded with
 * Upload selected; it then is the server's next issue. A second one of the same summary, made
 * after the first was created, is created too.
 */
public class CreateIssueTest {
  private static String server;

  /**
   * Picks the item that shows as the text in the selector of that label of the fields panel, once
   * it offers it (within 10 seconds); in a list, adds it to the chosen ones.
   */
  private static void choose(WindowDriver window, String label, String text) throws Exception {
    for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(100)) {
      boolean chosen = WindowDriver.onEdt(() -> {
        JLabel shown = WindowDriver.find(window.window.frame.getContentPane(), JLabel.class, l -> label.equals(l.getText()) && l.getLabelFor() != null);
        JList list = shown.getLabelFor() instanceof CommentTextArea ? null : WindowDriver.find((Container) shown.getLabelFor(), JList.class, l -> true);
        ListModel model = list != null ? list.getModel() : ((CommentTextArea) shown.getLabelFor()).getModel();
        for (int i = 0; model != null && i < model.getSize(); i++)
          if (text.equals(String.valueOf(model.getElementAt(i)))) {
            if (list != null)
              list.addSelectionInterval(i, i);
            else
              ((SelectionModel) model).setSelectedItem(model.getElementAt(i));
            return true;
          }
        return false;
      });
      if (chosen)
        return;
      if (System.currentTimeMillis() > end)
        throw new AssertionError(label + " offers no " + text);
    }
  }

  /**
   * The issue's feed on the server once it holds the text (within 15 seconds); empty while there
   * is no such issue.
   */
  private static String feed(String key, String text) throws Exception {
    String feed = "";
    for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !feed.contains(text); Thread.sleep(200))
      try (InputStream in = new URL(server + "/browse/" + key + "?decorator=none&view=rss&os_username=john&os_password=john").openStream()) {
        feed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (IOException e) {
        feed = "";
      }
    return feed;
  }

  /**
   * Makes a new issue of the project and type in the window as a user does, with the values chosen
   * (label, text, ...), and saves it.
   */
  private static void make(WindowDriver window, String project, String type, String summary, String... chosen) throws Exception {
    window.menu("Connection", "New Issue");
    // the window lists its issues again a second after the store has the new record
    Thread.sleep(1500);
    window.type("Summary:", summary);
    choose(window, "Project:", project);
    choose(window, "Issue Type:", type);
    for (int i = 0; i < chosen.length; i += 2)
      choose(window, chosen[i], chosen[i + 1]);
    window.menu("Edit", "Save");
    // one with no summary is listed as new
    assertTrue(window.select(summary.isEmpty() ? "<new>" : summary).get(0).isNew());
  }

  /**
   * Makes a new task of the Test Project in the window as a user does and uploads it.
   */
  private static void upload(WindowDriver window, String summary) throws Exception {
    make(window, "Test Project", "Task", summary);
    window.menu("Connection", "Upload selected");
  }

  @Test
  public void issueMadeInTheWindowIsTheServersNextIssue() throws Exception {
    server = RunningProgram.newServer(seed -> seed);
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "new-issue", "john", server));
    WindowDriver window = WindowDriver.open(main);
    // a new issue is listed also when a key was searched before
    window.search("TST-1");

    upload(window, "Printer jams on A3");
    String feed = feed("TST-4", "Printer jams on A3");
    assertTrue(feed, feed.contains("<summary>Printer jams on A3</summary>"));
    assertTrue(feed, feed.contains("<type id=\"3\""));
    // the record is that issue now, listed by its key
    assertFalse(window.select("TST-4").get(0).isNew());

    upload(window, "Printer jams on A3");
    feed = feed("TST-5", "Printer jams on A3");
    assertTrue(feed, feed.contains("<summary>Printer jams on A3</summary>"));
    assertFalse(window.select("TST-5").get(0).isNew());
  }

  /**
   * A create that the server refuses (no summary) is a failure of that new issue alone, also right
   * after one upload made a task, another project's bug and a sub-task of TST-1: it stays listed as
   * new ("<new>", having no summary), the line below the issues names it with the reason, and once
   * TST-1's details have come again each issue made before is listed once; with its summary filled
   * in, it is created as the next issue and the sub-task is unchanged.
   */
  @Test
  public void refusedCreateStaysNewAndIsCreatedOnceCorrected() throws Exception {
    server = RunningProgram.newServer(seed -> seed);
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "refused-create", "john", server));
    WindowDriver window = WindowDriver.open(main);
    make(window, "Test Project", "Task", "New task from the window");
    make(window, "Demo Project", "Bug", "Demo bug from the window");
    window.select("TST-1");
    window.menu("Actions", "New Sub-Task");
    JDialog form = WindowDriver.dialog("New Sub-Task");
    WindowDriver.onEdt(() -> {
      WindowDriver.find(form, JTextField.class, t -> true).setText("Sub-task from the window");
      return null;
    });
    WindowDriver.press(form, "OK");
    window.select("New task from the window", "Demo bug from the window", "Sub-task from the window");
    window.menu("Connection", "Upload selected");
    window.select("TST-4", "DEMO-2", "TST-5");
    // the upload's order makes the sub-task TST-4 or TST-5
    String subtask = null;
    for (ListedIssue issue : window.select("TST-4", "TST-5"))
      if ("Sub-task from the window".equals(((IssueSource) issue.getConnection()).getDescriptionText((ArtifactValue) issue.getItem())))
        subtask = issue.toString();
    assertTrue(feed(subtask, "Sub-task from the window").contains("<summary>Sub-task from the window</summary>"));

    make(window, "Test Project", "Bug", "");
    window.menu("Connection", "Upload selected");
    String reason = "<new>: Internal Error: SUMMARY is missing: SUMMARY is missing in ?";
    assertEquals(reason, WindowDriver.await(reason, () -> WindowDriver.onEdt(() -> window.window.problems.getText())));
    window.select("TST-1");
    // TST-1's details download, which reads its sub-tasks
    Thread.sleep(5000);
    window.menu("Connection", "Refresh");
    List<String> listed = window.listed();
    assertEquals(listed.toString(), listed.size(), new HashSet<>(listed).size());
    assertTrue(listed.toString(), listed.containsAll(Arrays.asList("TST-4", "DEMO-2", "TST-5", "<new>")));
    assertTrue(window.select("<new>").get(0).isNew());

    window.type("Summary:", "Paper tray stuck");
    window.menu("Edit", "Save");
    window.select("Paper tray stuck");
    window.menu("Connection", "Upload selected");
    assertTrue(feed("TST-6", "Paper tray stuck").contains("<summary>Paper tray stuck</summary>"));
    assertTrue(feed(subtask, "Sub-task from the window").contains("<summary>Sub-task from the window</summary>"));
    assertFalse(window.select("TST-6").get(0).isNew());
    assertEquals("", WindowDriver.await("", () -> WindowDriver.onEdt(() -> window.window.problems.getText())));
  }

  /**
   * A task with two components, an affects version and two fix versions and another project's bug
   * with its component and fix version are created with all of them, in one upload beside a
   * refused one (no summary), whose reason is listed below the issues.
   */
  @Test
  public void newIssuesAreCreatedWithTheirComponentsAndVersions() throws Exception {
    server = RunningProgram.newServer(seed -> seed);
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "new-lists", "john", server));
    WindowDriver window = WindowDriver.open(main);
    make(window, "Test Project", "Task", "Task with versions", "Components:", "Core", "Components:", "UI",
      "Affects Versions:", "1.0", "Fix Versions:", "1.1", "Fix Versions:", "2.0");
    make(window, "Demo Project", "Bug", "Bug with a component", "Components:", "Docs", "Fix Versions:", "0.1");
    make(window, "Test Project", "Bug", "");
    window.select("Task with versions", "Bug with a component", "<new>");
    window.menu("Connection", "Upload selected");
    String reason = "<new>: Internal Error: SUMMARY is missing: SUMMARY is missing in ?";
    assertEquals(reason, WindowDriver.await(reason, () -> WindowDriver.onEdt(() -> window.window.problems.getText())));
    String task = feed("TST-4", "Task with versions");
    assertTrue(task, task.contains("<version>1.0</version>\n<fixVersion>1.1</fixVersion>\n<fixVersion>2.0</fixVersion>\n<component>Core</component>\n<component>UI</component>"));
    String bug = feed("DEMO-2", "Bug with a component");
    assertTrue(bug, bug.contains("<fixVersion>0.1</fixVersion>\n<component>Docs</component>"));
  }
}
