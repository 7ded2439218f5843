/*
 * Checks what the program shows of an issue: the details HTML and tooltip that IssueSource builds
 * from stored fields, the main window's fields panel after a sync, and the values that the panel's
 * lists and the edit form offer for each issue's project. Window tests go through WindowDriver and
 * read Swing components on the event dispatch thread. rows walks the component tree and maps each
 * label that has a labelFor target to the text that shown reads from it, while the two offered
 * overloads list every entry of a row's list model. Most tests start the program on a new folder
 * and connect to the stub tracker before reading.
 */
package app.issue;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.Test;

import trackerstub.TrackerServer;

/**
 * View an issue: the details and the tooltip of a stored issue of a connection, as the main
 * window shows them, and the custom fields panel of the issue view, whose lists offer the values of
 * the issue's project.
 */
public class IssueViewTest {
  @Test
  public void detailsAndTooltipShowTheStoredFields() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "view", "admin");
    IssueFields fields = source.getConnection().getContainer().fieldBindings;
    // the issue as a sync stores it
    IssueSession session = main.getWorkspace().getFactory().openSession();
    // The issue is written through a session sink as a sync would store it; the second sink gets
    // only a connection, so it has no key and its details read "Unknown issue".
    ArtifactSink issue = session.createSink();
    issue.set(IssueAttributes.CONNECTION, source.getProjectKey());
    // The TST-9 set here appears as the id in the browse URL and in the header below, and the
    // two-line text set through idField appears as the Description.
    fields.descriptionField.setValue(issue, "TST-9");
    fields.summaryField.setValue(issue, new TextLinkValue("Crash on start"));
    fields.idField.setValue(issue, new TextLinkValue("Line one\nLine two"));
    fields.environmentField.setValue(issue, new TextLinkValue("  "));
    // Created is the epoch, formatted with DateFormats; no update time is set, so the details have
    // no Updated row.
    fields.createdField.setValue(issue, new Date(0));
    ArtifactSink noKey = session.createSink();
    noKey.set(IssueAttributes.CONNECTION, source.getProjectKey());
    // The commit comes before the artifact values are read for ListedIssue.
    session.commit();
    ListedIssue listed = new ListedIssue(issue.getFieldValue().getArtifactValue(), source);

    String details = source.getDetailsHtml(listed);
    assertTrue(details, details.startsWith("<div class=\"url\">" + RunningProgram.serverUrl() + "/browse/TST-9</div>"
      + "<div class=\"header\"><span class=\"id\">TST-9</span> Crash on start</div>"));
    assertTrue(details, details.contains("Created:</td><td class=\"value\" valign=\"top\">" + DateFormats.format(new Date(0))));
    assertFalse(details, details.contains("Updated:"));
    // The newline of the stored text becomes <br> in the details, while the tooltip keeps it raw
    // and adds no Environment section for the blank value.
    assertTrue(details, details.contains("Description:</span></td></tr><tr><td>Line one<br>Line two</td>"));
    assertEquals("Unknown issue", source.getDetailsHtml(new ListedIssue(noKey.getFieldValue().getArtifactValue(), source)));

    // a blank environment adds no section to the tooltip
    assertEquals("<html><body><b>TST-9</b> Crash on start<br></br><b>Description</b><br></br>Line one\nLine two<br></br></body></html>",
      source.getTooltipHtml(listed));
  }

  @Test
  public void textWithMarkupCharactersIsShownAsTypedAndUploadedUnchanged() throws Exception {
    // TST-2 as admin made it on a server of its own, with a comment
    String server = RunningProgram.newServer(seed -> seed.replace("Save files in the background", "Save &lt;files&gt; &amp; wait")
      .replace("Saving should not block the window.</description>", "check a &lt; b &amp;&amp; c here</description>"
        + "<comment id=\"10009\" author=\"admin\" created=\"2026-11-11 10:00\">x &lt;y&gt; &amp; z</comment>"));
    // The seed's escaped entities make the server hold the literal characters <, > and &, which
    // the details must show as typed rather than as markup.
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "markup", "john", server));
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-2");
    String details = window.details();
    assertTrue(details, details.contains("TST-2 Save <files> & wait"));
    assertTrue(details, details.contains("Description: check a < b && c here"));
    assertTrue(details, details.endsWith(" x <y> & z"));
    // the list's tooltip of TST-2 as it reads
    int row = window.listed().indexOf("TST-2");
    // The tooltip is fetched with a synthetic mouse-moved event 5 pixels inside the row's cell
    // origin, then parsed as HTML by a JEditorPane, so the comparison sees the rendered text.
    String tooltip = WindowDriver.onEdt(() -> {
      Point at = window.window.issueList.indexToLocation(row);
      Document shown = new JEditorPane("text/html", window.window.issueList.getToolTipText(new MouseEvent(window.window.issueList,
        MouseEvent.MOUSE_MOVED, 0, 0, at.x + 5, at.y + 5, 0, false))).getDocument();
      // Runs of whitespace collapse to one space, which is why the expected string starts and ends
      // with a space.
      return shown.getText(0, shown.getLength()).replaceAll("\\s+", " ");
    });
    assertEquals(" TST-2 Save <files> & wait Description check a < b && c here ", tooltip);

    // typed in the panel, the text reaches the server as it is
    window.type("Description:", "p < q && r");
    // The edit is saved locally first; Upload selected then sends the selected issue.
    window.menu("Edit", "Save");
    window.menu("Connection", "Upload selected");
    URL feed = new URL(server + "/browse/TST-2?decorator=none&view=rss&os_username=john&os_password=john");
    // The RSS view of TST-2 is polled through WindowDriver.await until it holds the new
    // description unescaped inside CDATA.
    assertEquals(true, WindowDriver.await(true, () -> new String(feed.openStream().readAllBytes(), "UTF-8")
      .contains("<description><![CDATA[p < q && r]]></description>")));
  }

  @Test
  public void syncedIssueShowsItsTypeAndStatus() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "synced", "admin");
    RunningProgram.awaitSync(source);
    // the synced issue refers to the type, status and priority that the metadata load stored, and
    // to the "unresolved" constant for its resolution id -1
    String details = MainWindow.open(new ListedIssue(source.findIssueByKey("TST-1"), source));
    assertTrue(details, details.contains("<span class=\"id\">TST-1</span> Crash when saving a file</div>"));
    // Each pair is matched as a label cell followed directly by its value cell, e.g. Status: then
    // Open.
    String[][] rows = {{"Type", "Bug"}, {"Status", "Open"}, {"Resolution", "Unresolved"}, {"Priority", "Critical"}};
    for (String[] row : rows)
      assertTrue(details, details.contains(row[0] + ":</td><td class=\"value\" valign=\"top\">" + row[1] + "</td>"));
  }

  @Test
  public void syncedIssueShowsItsOwnValuesInThePanel() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "custom", "admin"));
    // the issue view's details panel as the main window shows it with the selected issue
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-1");
    window.field("Summary:");
    // The panel is read on the event dispatch thread into a map from label text to what the
    // labelled component shows, e.g. "Components:" to "[Core]" from a list's selected values.
    Map rows = WindowDriver.onEdt(() -> {
      Map shown = new HashMap();
      rows(window.window.frame.getContentPane(), shown);
      return shown;
    });
    String[][] standard = {{"Summary:", "Crash when saving a file"}, {"Project:", "Test Project"}, {"Issue Type:", "Bug"},
      {"Reporter:", "admin"}, {"Assign To:", "john"}, {"Priority:", "Critical"}, {"Components:", "[Core]"},
      {"Affects Versions:", "[1.0]"}, {"Fix Versions:", "[1.1]"}, {"Estimate:", "6h"}, {"Security Level:", "None"}, {"Environment:", "Linux, JDK 17"},
      {"Description:", "The program stops when a file is saved twice."}};
    // The label is passed as the assertion message, so a failure names the row that differs.
    for (String[] row : standard)
      assertEquals(row[0], row[1], rows.get(row[0]));
    // Dates are compared in the default locale's short format, the same format the expected panel
    // text uses, so the test holds in any locale.
    Date due = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-20");
    assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(due), rows.get("Due Date:"));
    assertEquals("Seen twice", rows.get("Notes:"));
    // select, multi-select, user and labels fields show the issue's options, users and words
    assertEquals("High", rows.get("Severity:"));
    assertEquals("[Firefox, Chrome]", rows.get("Browsers:"));
    assertEquals("mary", rows.get("Reviewer:"));
    assertEquals("crash files", rows.get("Tags:"));
    // a cascading select shows the chosen option under its parent
    assertEquals("Desktop - Linux", rows.get("Platform:"));
    Date release = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-31");
    assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(release), rows.get("Release Date:"));
    // the lists offer the values of the issue's project
    assertEquals("[Core, UI]", offered(window, "Components:"));
    assertEquals("[1.0, 1.1, 2.0]", offered(window, "Affects Versions:"));
    assertEquals("[1.0, 1.1, 2.0]", offered(window, "Fix Versions:"));
    assertEquals("[None, Internal, Public]", offered(window, "Security Level:"));

    // DEMO-1 belongs to another project, so the same lists now offer only that project's values.
    window.select("DEMO-1");
    window.field("Summary:");
    Map demo = WindowDriver.onEdt(() -> {
      Map shown = new HashMap();
      rows(window.window.frame.getContentPane(), shown);
      return shown;
    });
    assertEquals("Write the user guide", demo.get("Summary:"));
    assertEquals("john", demo.get("Reporter:"));
    assertEquals("Major", demo.get("Priority:"));
    assertEquals("[Docs]", demo.get("Components:"));
    assertEquals("[Docs]", offered(window, "Components:"));
    assertEquals("[0.1]", offered(window, "Affects Versions:"));
    assertEquals("[0.1]", offered(window, "Fix Versions:"));
    assertEquals("[None]", offered(window, "Security Level:"));
  }

  @Test
  public void eachConnectionOffersItsOwnProjectsValuesOnce() throws Exception {
    // A free port is found by binding to port 0 and closing the socket, so the connections are set
    // up against a port where nothing listens yet.
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // john's connection to the Demo Project and mary's to all projects, both made while the server is down
    Main main = Main.start(RunningProgram.newFolder());
    LinkSource settings = RunningProgram.connectionSettings("john");
    settings.setString("baseURL", "http://localhost:" + port);
    // The projects setting 10001 limits john's connection to the Demo Project; mary's connection
    // has no projects setting and takes all of them.
    settings.setString("projects", "10001");
    main.getWorkspace().updateConfiguration("demo", settings);
    settings = RunningProgram.connectionSettings("mary");
    settings.setString("baseURL", "http://localhost:" + port);
    main.getWorkspace().updateConfiguration("all", settings);
    IssueSource demo = (IssueSource) main.getWorkspace().findConnection("demo");
    IssueSource all = (IssueSource) main.getWorkspace().findConnection("all");
    // Each connection gets up to 20 seconds for its SyncController to record a problem, which
    // shows that its first sync failed against the down server.
    for (IssueSource source : Arrays.asList(demo, all))
      for (long end = System.currentTimeMillis() + 20000; ((SyncController) source.getConnection().getComponent(Synchronizer.ROLE)).problem == null
        && System.currentTimeMillis() < end;)
        Thread.sleep(100);

    // the server comes up, and each connection is synced from the window, the Demo Project's first
    TrackerServer.main(new String[] {String.valueOf(port), "stubs/trackerstub/seed.xml"});
    WindowDriver window = WindowDriver.open(main);
    // Selecting a connection in the list makes Sync act on it; each sync is awaited before the
    // next starts, so the Demo Project's connection is synced first.
    for (IssueSource source : Arrays.asList(demo, all)) {
      WindowDriver.onEdt(() -> {
        window.window.connectionList.setSelectedValue(source, false);
        return null;
      });
      window.menu("Connection", "Sync");
      RunningProgram.awaitSync(source);
    }
    // mary's connection holds values of its own: TST-1's panel and Edit form offer each once
    window.select("TST-1");
    window.field("Summary:");
    assertEquals("[None, Internal, Public]", offered(window, "Security Level:"));
    assertEquals("[Test Project, Demo Project]", offered(window, "Project:"));
    window.menu("Actions", "Edit.EditArtifact");
    JDialog form = WindowDriver.dialog("Edit TST-1");
    assertEquals("[Core, UI]", offered(form, "Components:"));
    // The edit form offers None ahead of the versions, unlike the panel's lists.
    assertEquals("[None, 1.0, 1.1, 2.0]", offered(form, "Affects Versions:"));
    assertEquals("[None, Internal, Public]", offered(form, "Security Level:"));
    WindowDriver.press(form, "Cancel");
    window.select("DEMO-1");
    window.menu("Actions", "Edit.EditArtifact");
    form = WindowDriver.dialog("Edit DEMO-1");
    assertEquals("[Docs]", offered(form, "Components:"));
    assertEquals("[None, 0.1]", offered(form, "Fix Versions:"));
    WindowDriver.press(form, "Cancel");

    // the Demo Project's connection shows its project by name, and DEMO-1 its values once
    WindowDriver.onEdt(() -> {
      // Switching back to the demo connection shows its own copy of DEMO-1, with the project shown
      // by name.
      window.window.connectionList.setSelectedValue(demo, false);
      return null;
    });
    window.select("DEMO-1");
    window.field("Summary:");
    Map rows = WindowDriver.onEdt(() -> {
      Map shown = new HashMap();
      rows(window.window.frame.getContentPane(), shown);
      return shown;
    });
    assertEquals("Demo Project", rows.get("Project:"));
    assertEquals("[Docs]", offered(window, "Components:"));
    assertEquals("[0.1]", offered(window, "Fix Versions:"));
  }

  /**
   * The values that the row of the edit form with that caption offers.
   */
  private static String offered(JDialog form, String caption) throws Exception {
    return WindowDriver.onEdt(() -> {
      JCheckBox used = WindowDriver.find(form, JCheckBox.class, box -> caption.equals(box.getText()));
      // A missing caption gives "no row", so the assertion reports it.
      if (used == null)
        return "no row";
      // The row's editor is the sibling that follows the check box in the same parent, found by
      // index plus one.
      Container row = (Container) used.getParent().getComponent(Arrays.asList(used.getParent().getComponents()).indexOf(used) + 1);
      JComboBox box = WindowDriver.find(row, JComboBox.class, b -> true);
      // A combo box is preferred; otherwise the first JList in the row supplies the model.
      ListModel model = box != null ? box.getModel() : WindowDriver.find(row, JList.class, l -> true).getModel();
      List values = new ArrayList();
      // String.valueOf turns each entry into its text, and List.toString gives the "[a, b]" form
      // that the tests compare.
      for (int i = 0; i < model.getSize(); i++)
        values.add(String.valueOf(model.getElementAt(i)));
      return values.toString();
    });
  }

  /**
   * The values that the panel's list or selector of that label offers.
   */
  static String offered(WindowDriver window, String label) throws Exception {
    return WindowDriver.onEdt(() -> {
      JLabel shown = WindowDriver.find(window.window.frame.getContentPane(), JLabel.class, l -> label.equals(l.getText()) && l.getLabelFor() != null);
      // A CommentTextArea target has its own model; any other target is searched for its first
      // JList.
      ListModel model = shown.getLabelFor() instanceof CommentTextArea ? ((CommentTextArea) shown.getLabelFor()).getModel()
        : WindowDriver.find((Container) shown.getLabelFor(), JList.class, l -> true).getModel();
      List values = new ArrayList();
      for (int i = 0; i < model.getSize(); i++)
        values.add(String.valueOf(model.getElementAt(i)));
      return values.toString();
    });
  }

  /**
   * Walks the tree depth first. A label with a labelFor target records a row and is not descended
   * into; because JLabel is itself a Container, that check has to come first.
   */
  private static void rows(Component component, Map rows) {
    if (component instanceof JLabel && ((JLabel) component).getLabelFor() != null)
      rows.put(((JLabel) component).getText(), shown(((JLabel) component).getLabelFor()));
    else if (component instanceof Container)
      for (Component child : ((Container) component).getComponents())
        rows(child, rows);
  }

  /**
   * Text components give their text, combo boxes their selected item, lists their selected values
   * as "[a, b]", and trees their selected node or "" when none is selected. Other containers join
   * their children's text, and anything else gives "".
   */
  private static String shown(Component component) {
    if (component instanceof JTextComponent)
      return ((JTextComponent) component).getText();
    if (component instanceof JComboBox)
      return String.valueOf(((JComboBox) component).getSelectedItem());
    if (component instanceof JList)
      return String.valueOf(((JList) component).getSelectedValuesList());
    if (component instanceof JTree) {
      TreePath path = ((JTree) component).getSelectionPath();
      return path == null ? "" : String.valueOf(path.getLastPathComponent());
    }
    String text = "";
    if (component instanceof Container)
      for (Component child : ((Container) component).getComponents())
        text += shown(child);
    return text;
  }
}
