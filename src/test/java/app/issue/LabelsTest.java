/*
 * Covers label fields: detecting them and their labels from server pages, storing each label
 * field's values on sync, the labels drop-down, the queue of fields awaiting migration, and
 * parsing and querying typed labels. A metadata load reports to listener, which only records each
 * ProjectGroup in groups. labelMap then requires exactly one LABELS group and returns its map from
 * field id to labels. detect runs LabelsDetector with a loader whose lookups are answered by test
 * pages instead of a server.
 */
package app.issue;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Labels: label fields detected on the server, label values kept for migration, and
 * labels edited and searched as words.
 */
public class LabelsTest {
  /**
   * The project tab URL, with %s replaced by the project key.
   */
  private static final String TAB = "/browse/%s?report=com.atlassian.jira.plugin.labels:labels-heatmap-project-tab";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The LABELS groups that a metadata load hands to its listener. */
  private final List groups = Collections15.arrayList();
  private final ServerDataListener listener = new ServerDataListener() {
    public void begin() {
    }

    public void onEvent(ProjectGroup group) {
      groups.add(group);
    }

    public void end() {
    }
  };

  /**
   * The map is read from the group's first entry under LabelFields.labelMapKey.
   */
  private Map labelMap() {
    assertEquals(1, groups.size());
    ProjectGroup group = (ProjectGroup) groups.get(0);
    assertEquals(ServerDataType.LABELS, group.getAnchor());
    return (Map) ((FieldValues) group.getEntries().get(0)).get(LabelFields.labelMapKey);
  }

  @Test
  public void labelFieldsAndTheirLabelsAreDetectedOnTheServer() throws Exception {
    Bootstrap.start();
    JiraClient client = new JiraClient(RunningProgram.serverUrl(), "admin", "admin", null);
    client.fetchProjectIssues(listener, ServerDataType.PROJECTS, ServerDataType.LABELS);
    // The first recorded group is dropped, so labelMap sees only the one that follows, which must
    // be the LABELS group.
    groups.remove(0);
    assertEquals(Collections.singletonMap("customfield_10006", Collections15.linkedHashSet(Arrays.asList("crash", "files"))), labelMap());
  }

  @Test
  public void syncStoresTheLabelsOfEachLabelField() throws Exception {
    IssueSource source = RunningProgram.connect(Main.start(RunningProgram.newFolder()), "labels", "admin");
    ArtifactValue issue = RunningProgram.open(source, "TST-1");
    LabelField labels = source.getConnection().getContainer().customFieldAttributes.labels;
    Map found = Collections15.hashMap();
    // Only fields handled by LabelFieldType are checked. Each records the descriptor's value and
    // the names of its label artifacts, e.g. "crash files [crash, files]" for customfield_10006.
    for (Object o : source.getConnection().getPrototypes().getFieldRegistry().getFields()) {
      if (((ConfiguredField) o).getHandler() instanceof LabelFieldType) {
        TextListField field = (TextListField) o;
        List names = Collections15.arrayList();
        for (Object label : (Object[]) issue.get(field.getArtifact(), Artifact[].class))
          names.add(labels.nameOf((Artifact) label));
        found.put(field.getId(), field.createDescriptor().get(issue) + " " + names);
      }
    }
    Map expected = Collections15.hashMap();
    expected.put("customfield_10006", "crash files [crash, files]");
    expected.put("labels", "crash [crash]");
    assertEquals(expected, found);
  }

  /**
   * A click in the labels drop-down of the window's fields panel below its last entry checks or
   * unchecks no label.
   */
  @Test
  public void clickBelowTheLastLabelOfTheDropDownChangesNoLabel() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "labels", "admin"));
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-1");
    JTextComponent labels = window.field("Labels:");
    String shown = labels.getText();
    // The button next to the Labels field opens the drop-down that is read below.
    WindowDriver.press(labels.getParent(), "\u25BE");
    JPopupMenu dropDown = WindowDriver.popup();
    WindowDriver.onEdt(() -> {
      JList list = WindowDriver.find(dropDown, JList.class, l -> true);
      // The click lands 5 pixels below the bottom of the last cell, outside every cell. The
      // drop-down is then hidden before the field's text is compared with the text it had before.
      int last = list.getModel().getSize() - 1;
      Rectangle cell = list.getCellBounds(last, last);
      list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 5,
        cell.y + cell.height + 5, 1, false));
      dropDown.setVisible(false);
      return null;
    });
    assertEquals(shown, labels.getText());
  }

  /**
   * The metadata loader as the program creates it, with the project pages that the test gives:
   * each page is chosen by the first key that its URL contains.
   */
  private void detect(final Map pages, String... projectKeys) throws Exception {
    final File empty = page("<p>No labels</p>");
    ProjectContext context = new ProjectContext("http://localhost:8090", null, null, "test");
    MetadataLoader loader = new MetadataLoader(context,
      new MetadataLoader4(new ContextProviderSet(context), listener, null, null, null, ServerDataType.LABELS)) {
      // Each URL is served the page of the first key, in the map's iteration order, that the URL
      // contains; any other URL gets the "No labels" page.
      public HttpRequest lookupScoped(String url, boolean noExec, String responseTag) {
        for (Object key : pages.keySet())
          if (url.contains((String) key))
            return new HttpRequest(null, (File) pages.get(key));
        return new HttpRequest(null, empty);
      }
    };
    List projects = Collections15.arrayList();
    for (String key : projectKeys) {
      FieldValues project = new FieldValues();
      // A null key leaves the project without PROJECT_KEY.
      if (key != null)
        project.put(ProjectFields.PROJECT_KEY, key);
      projects.add(project);
    }
    LabelsDetector.detectLabels(loader, projects);
  }

  private File page(String panel) throws Exception {
    File page = folder.newFile();
    FileWriter out = new FileWriter(page);
    out.write("<html><head><title>Project</title></head><body><div class=\"projectPanel\">" + panel + "</div></body></html>");
    out.close();
    return page;
  }

  private static String link(String href, String text) {
    return "<a href=\"" + href + "\">" + text + "</a>";
  }

  private static String label(String field, String value, String text) {
    return link("/secure/IssueNavigator.jspa?reset=true&amp;pid=10000&amp;" + field + "=" + value, text);
  }

  @Test
  public void fullViewKeepsLinksWhoseTextIsTheirLabelAndOneFieldAPage() throws Exception {
    Map pages = Collections15.hashMap();
    // Of these links only c++ and ui are kept: the text "more..." is not its label, and
    // customfield_2 differs from the page's field customfield_1; c%2B%2B is matched by its text
    // c++.
    pages.put("/browse/A?report", page(link(String.format(TAB, "A"), "Labels")
      + label("customfield_1", "c%2B%2B", "c++") + label("customfield_1", "java", "more...")
      + label("customfield_2", "other", "other") + label("customfield_1", "ui", "ui")));
    // A project without a key comes first, and the labels are still taken from A.
    detect(pages, null, "A");
    assertEquals(Collections.singletonMap("customfield_1", Collections15.linkedHashSet(Arrays.asList("c++", "ui"))), labelMap());
  }

  @Test
  public void defaultViewTakesLinkTextWhenTheFullViewIsNotRecognized() throws Exception {
    Map pages = Collections15.hashMap();
    // The full view page is not recognized, so the labels come from the default view's link text,
    // giving x y for the value x%20y.
    pages.put("labels.view=all", page("<p>Unknown</p>"));
    pages.put("/browse/A?report", page(link(String.format(TAB, "A"), "Labels")
      + link("/secure/BrowseProject.jspa?id=10000&amp;report=labels&amp;selected.field=customfield_1", "Tags")
      + label("customfield_1", "x%20y", "x y")));
    detect(pages, "A");
    assertEquals(Collections.singletonMap("customfield_1", Collections15.linkedHashSet(Arrays.asList("x y"))), labelMap());
  }

  @Test
  public void serverWithoutLabelsOnTheFirstProjectIsNotAskedFurther() throws Exception {
    Map pages = Collections15.hashMap();
    pages.put("/browse/B?report", page(link(String.format(TAB, "B"), "Labels") + label("customfield_1", "ui", "ui")));
    // A has no page of its own and gets "No labels", so B's page is never used and the map stays
    // empty.
    detect(pages, "A", "B");
    assertEquals(Collections.emptyMap(), labelMap());
  }

  @Test
  public void labelFieldIsQueuedForMigrationOnce() throws Exception {
    Bootstrap.start();
    Storage storage = new FileStorage(folder.getRoot());
    LabelMigrator.addLabel("customfield_1", storage);
    LabelMigrator.addLabel("customfield_2", storage);
    LabelMigrator.addLabel("customfield_1", storage);
    // Adding customfield_1 a second time keeps one entry, so the list holds each field once, in
    // the order first added.
    assertEquals(Arrays.asList("customfield_1", "customfield_2"), LabelMigrator.loadLabelList(storage));
    // the migration ends by writing the entry empty
    storage.open(LabelMigrator.STORAGE_KEY).commit();
    // An empty commit makes loadLabelList return an empty list rather than null.
    assertEquals(Collections.emptyList(), LabelMigrator.loadLabelList(storage));
  }

  @Test
  public void typedLabelsAreKeptAsTypedAndSearchedAsWords() {
    LabelFieldType type = new LabelFieldType();
    TaggedList labels = type.parseLabels(" Foo bar foo ");
    // joinNames of the parsed list gives back the trimmed typed text, while the values hold each
    // word once in lower case; a plain copy of the list joins those names instead.
    assertEquals("Foo bar foo", type.joinNames(labels));
    assertEquals(2, labels.size());
    assertEquals("foo", ((FieldValue2) labels.get(0)).getName());
    assertEquals("bar", ((FieldValue2) labels.get(1)).getName());
    assertEquals("foo bar", type.joinNames(Collections15.arrayList(labels)));

    StringBuilder query = new StringBuilder();
    SyncUtil.dispatchFilter(type.createQuery("labels", Arrays.asList("a", "b")), query, new QueryStringWriter());
    // The values are joined with a plus sign after the field name.
    assertEquals("?labels=a+b", query.toString());
  }
}
