package app.issue;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;

import org.almworks.util.TypedKey;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Load server metadata: a full sync stores the stand-in server's projects, their components
 * and versions, the custom fields by kind and the roles, each once, and the forms' value lists
 * offer the components, versions and security levels; a project filter narrows what is loaded;
 * date formats are read for the date fields; the window's Workflow menu names the transitions that
 * the server offers for an open issue.
 */
public class MetadataLoadTest {
  @BeforeClass
  public static void startProgram() throws Exception {
    RunningProgram.started();
  }

  /** The names of the values of the kind stored from the server (those with an id), each found once. */
  private static Set names(IssueStore store, ColumnKeys kind, Object nameColumn) {
    Set found = new TreeSet();
    for (Object item : store.createQuery().under(kind.getSourceArtifact(), true).result().toList())
      if (kind.getValue(ColumnKeys.idColumn, (ArtifactValue) item) != null)
        assertTrue(item + " stored twice", found.add(kind.getValue((TypedKey) nameColumn, (ArtifactValue) item)));
    return found;
  }

  private static Set names(IssueStore store, AbstractMappedEntityProvider parts, String projectKey) {
    FieldValue project = store.lookup(projectKey, parts.mappingSource.keyColumn);
    Set found = new TreeSet();
    for (Object item : store.createQuery().under(parts.rootLevel, true).where(parts.hierarchyField.getKey2(), project, true).result().toList())
      found.add(parts.nameField.get((ArtifactValue) item));
    return found;
  }

  /** The names of the values that a form's list offers. */
  private static Set offered(IssueValues2 values, IssueSource source) {
    Set found = new TreeSet();
    for (Object value : values.selectAll(source))
      found.add(((ColumnValue) value).getName());
    return found;
  }

  @Test
  public void fullSyncStoresProjectsWithTheirPartsCustomFieldsAndRolesOnce() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "meta", "admin");
    // connecting starts a full sync; a second one must find what the first one stored
    ((Synchronizer) source.getConnection().getComponent(Synchronizer.ROLE)).sync(IssueScope.of(source));
    IssueFieldContext fields = source.getConnection().getContainer();
    CustomFieldManager customFields = source.getCacheContext();
    IssueStore store = source.cache;
    long end = System.currentTimeMillis() + 30000;
    while (!(customFields.getField("customfield_10006") instanceof TextListField)
      || names(store, fields.securityLevelField, DefaultFilterSettings.primaryKey).size() < 2)
    {
      assertTrue("metadata not loaded", System.currentTimeMillis() < end);
      Thread.sleep(100);
    }

    assertEquals(new TreeSet(Arrays.asList("Demo Project", "Test Project")),
      names(store, fields.projectItem, DefaultFilterSettings.primaryKey));
    assertEquals(Integer.valueOf(10000), fields.projectItem.getIdOf(store.lookup("TST", fields.projectItem.keyColumn)));
    assertEquals(new TreeSet(Arrays.asList("Core", "UI")), names(store, fields.componentRow, "TST"));
    assertEquals(Collections.singleton("Docs"), names(store, fields.componentRow, "DEMO"));
    assertEquals(new TreeSet(Arrays.asList("1.0", "1.1", "2.0")), names(store, fields.versionEditor, "TST"));
    assertEquals(new TreeSet(Arrays.asList("Administrators (role)", "Developers (role)", "Users (role)", "jira-administrators",
      "jira-developers", "jira-users")), names(store, fields.securityGroups, ColumnKeys.displayStringColumn));

    assertEquals(new TreeSet(Arrays.asList("Core", "Docs", "UI")), offered(fields.getComponentsBinding(), source));
    assertEquals(new TreeSet(Arrays.asList("0.1", "1.0", "1.1", "2.0")), offered(fields.getFixVersionsBinding(), source));
    assertEquals(new TreeSet(Arrays.asList("Internal", "Public")), offered(fields.getSecurityLevelValues(), source));

    assertEquals(CascadingSelectType.class, customFields.getField("customfield_10002").getHandler().getClass());
    assertEquals(DateFieldType.class, customFields.getField("customfield_10004").getHandler().getClass());
    assertEquals(UserPickerField.class, customFields.getField("customfield_10005").getHandler().getClass());
    assertEquals("Release Date", customFields.getField("customfield_10004").getName());
  }

  /**
   * A full sync from the window that finds the components and versions stored by the one before
   * keeps them as they are: none of them is queued for a refresh as if the server had not sent it.
   */
  @Test
  public void syncAgainRefreshesNoStoredComponentOrVersion() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "again", "admin"));
    IssueFieldContext fields = source.getConnection().getContainer();
    List parts = new ArrayList();
    for (AbstractMappedEntityProvider kind : Arrays.asList(fields.componentRow, fields.versionEditor))
      parts.addAll(source.cache.createQuery().under(kind.rootLevel, true).result().toList());
    JiraConnection connection = (JiraConnection) source.getConnection();
    SyncState before = connection.getSyncState();
    WindowDriver.open(main).menu("Connection", "Full sync");
    // the sync loads the parts before the issues; a refresh would follow on the background queue
    assertEquals(true, WindowDriver.await(true, () -> connection.getSyncState() != before));
    Thread.sleep(1000);
    for (Object part : parts)
      assertFalse(part.toString(), ((ArtifactValue) part).getFieldValue().hasFlag(Flags.UPDATE));
  }

  @Test
  public void dateFormatsAreReadFromTheSearchPageOfEachFieldsProject() throws Exception {
    Map scopes = new HashMap();
    scopes.put("duedate", IntKeySet.of(null, null));
    scopes.put("customfield_10004", IntKeySet.of(10000, null));
    Map formats = RunningProgram.client("admin").fetchFieldValues(Arrays.asList("duedate", "customfield_10004"), scopes,
      ConditionSources.EMPTY);
    assertEquals("d/MMM/yy", formats.get(null));
    assertEquals("d/MMM/yy", formats.get("duedate"));
    assertEquals("d/MMM/yy", formats.get("customfield_10004"));
  }

  @Test
  public void projectFilterKeepsOnlyTheChosenProjectsAndTheirParts() throws Exception {
    ItemCollector loaded = new ItemCollector();
    RunningProgram.client("admin").fetchFilteredIssues(loaded, new Progress(), ConditionSources.EMPTY, Collections.singleton(10001));
    Set versionProjects = new TreeSet();
    for (Object o : loaded.getItems()) {
      ProjectGroup group = (ProjectGroup) o;
      if (group.getAnchor() == ServerDataType.PROJECTS) {
        assertEquals(1, group.getEntries().size());
        assertEquals("DEMO", ((FieldValues) group.getEntries().get(0)).get(ProjectFields.PROJECT_KEY));
      } else if (group.getAnchor() == ServerDataType.VERSIONS || group.getAnchor() == ServerDataType.COMPONENTS)
        versionProjects.add(group.getProjectName());
    }
    assertEquals(Collections.singleton("DEMO"), versionProjects);
  }

  /**
   * A select searcher marked multiple with an empty value, as the navigator pages of some servers
   * give it, is a custom field that takes several values, as one marked multiple="multiple" is.
   */
  @Test
  public void selectMarkedMultipleWithAnEmptyValueTakesSeveralValues() throws Exception {
    File page = File.createTempFile("navigator", ".html");
    page.deleteOnExit();
    try (InputStream in = new URL(RunningProgram.serverUrl()
      + "/secure/IssueNavigator.jspa?mode=show&createNew=true&decorator=none&os_username=admin&os_password=admin").openStream()) {
      Files.write(page.toPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)
        .replace(" multiple=\"multiple\"", " multiple=\"\"").getBytes(StandardCharsets.UTF_8));
    }
    final List groups = new ArrayList();
    ProjectContext context = new ProjectContext(RunningProgram.serverUrl(), null, null, "test");
    MetadataLoader loader = new MetadataLoader(context, new MetadataLoader4(new ContextProviderSet(context), new ServerDataListener() {
      public void begin() {
      }

      public void onEvent(ProjectGroup group) {
        groups.add(group);
      }

      public void end() {
      }
    }, null, null, null, ServerDataType.CUSTOM_FIELDS)) {
      public HttpRequest lookupScoped(String url, boolean noExec, String responseTag) {
        return new HttpRequest(null, page);
      }
    };
    CustomFieldLoader.load(loader, null, null, 0, 1);
    Map types = new HashMap();
    for (Object field : ((ProjectGroup) groups.get(0)).getEntries())
      types.put(((FieldValues) field).get(JiraFieldTypes.ID), ((FieldValues) field).get(JiraFieldTypes.FIELD_TYPE_KEY));
    assertEquals(FieldType2.SINGLE_OR_MULTIPLE_SELECTION, types.get("customfield_10003"));
  }

  @Test
  public void workflowMenuNamesTheTransitionsOfferedForAnOpenIssue() throws Exception {
    String key = RunningProgram.createIssue(RunningProgram.client("john"), "TST", 10000, 3, "Named transitions");
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "named", "john"));
    WindowDriver window = WindowDriver.open(main);
    // selecting the issue opens it, which downloads its workflow actions
    window.select(key);
    List names = Collections.emptyList();
    for (long end = System.currentTimeMillis() + 20000; !names.containsAll(OPEN_ISSUE_TRANSITIONS); Thread.sleep(200)) {
      assertTrue(names.toString(), System.currentTimeMillis() < end);
      window.menu("Actions", "Workflow");
      names = WindowDriver.onEdt(() -> {
        List shown = new ArrayList();
        for (Window w : Window.getWindows()) {
          JPopupMenu menu = w instanceof RootPaneContainer
            ? WindowDriver.find(((RootPaneContainer) w).getLayeredPane(), JPopupMenu.class, JPopupMenu::isShowing) : null;
          if (menu != null) {
            for (Component item : menu.getComponents())
              shown.add(((JMenuItem) item).getText());
            menu.setVisible(false);
          }
        }
        return shown;
      });
    }
    assertFalse(names.toString(), names.contains("null"));
  }

  private static final List OPEN_ISSUE_TRANSITIONS =
    Arrays.asList("Start Progress\u2026", "Resolve Issue\u2026", "Close Issue\u2026");
}
