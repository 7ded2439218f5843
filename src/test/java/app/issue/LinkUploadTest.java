package app.issue;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 15, links: the link action makes a pending link that the upload sends; outbound and inbound
 * links of an upload are made on the stand-in server, the issue as loaded again shows them, and
 * removed links are gone.
 */
public class LinkUploadTest {
  private static final int BLOCKS = 10002;

  @BeforeClass
  public static void startProgram() throws Exception {
    RunningProgram.started();
  }

  private static List links(JiraClient client, String key) {
    return (List) client.getIssue(key, new Progress(), ConditionSources.EMPTY, FeedFormat.RSS).getValue(IssueField.LIST_LINKS);
  }

  @Test
  public void outboundAndInboundLinksAreMadeShownAndRemoved() throws Exception {
    JiraClient john = RunningProgram.client("john");
    ChangeTracker change = RunningProgram.change("DEMO-1");
    change.getChangeSet().addPair("TST-3", "blocks");
    change.getChangeSet().addPair("TST-1", "is blocked by");
    john.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
    assertTrue(change.getChangeSet().getPairs().isEmpty());
    assertEquals(2, change.getChangeSet().getMoved().size());

    List links = links(john, "DEMO-1");
    assertEquals(2, links.size());
    LinkDescriptor out = (LinkDescriptor) links.get(0);
    LinkDescriptor in = (LinkDescriptor) links.get(1);
    if (out.getDirection() == LinkDirection2.INWARD) {
      in = out;
      out = (LinkDescriptor) links.get(1);
    }
    assertEquals(LinkDirection2.OUTWARD, out.getDirection());
    assertEquals("TST-3", out.getIssueKey());
    assertEquals("blocks", out.getName());
    assertEquals(BLOCKS, out.getTypeId());
    assertEquals("Blocks", out.getLinkTypeName());
    assertEquals(LinkDirection2.INWARD, in.getDirection());
    assertEquals("TST-1", in.getIssueKey());
    assertEquals("is blocked by", in.getName());

    change = RunningProgram.change("DEMO-1");
    change.getChangeSet().addTriple(out.getIssueId(), BLOCKS, true);
    change.getChangeSet().addTriple(in.getIssueId(), BLOCKS, false);
    john.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
    assertEquals(Collections.emptyList(), links(john, "DEMO-1"));
    assertEquals(2, change.getChangeSet().getArchived().size());
  }

  /**
   * The registered link action on a synced issue, with what its dialog takes: a link type that the
   * sync has learned, target keys typed in, OK. The links are a pending change of the issue until
   * the upload makes them on the server, to a target in the local store and to one that is not.
   */
  @Test
  public void linkActionMakesPendingLinksThatTheUploadSends() throws Exception {
    Main main = RunningProgram.started();
    IssueSource source = RunningProgram.connect(main, "linking", "john");
    RunningProgram.awaitSync(source);
    Issue issue = null;
    for (Iterator ii = MainWindow.issuesOf(main.getWorkspace().getFactory(), source).iterator(); ii.hasNext();) {
      Issue listed = (Issue) ii.next();
      if (String.valueOf(listed).equals("TST-2"))
        issue = listed;
    }
    assertNotNull(issue);
    String unsynced = RunningProgram.createIssue(RunningProgram.client("john"), "TST", 10000, 1, "Not in the store yet");
    CreateLinkAction action = (CreateLinkAction) main.getActions().getActions().get("ArtifactAction.CreateLink");
    // as the action opens its dialog: the issue locked, the link types of the issue's connection
    CancellableTask[] lock = {main.getLocks().acquireLock(issue.getFieldValue(), new WeakTargetHolder(), LockMode.EXCLUSIVE)};
    LinkSource config = LinkSource.DEFAULT.getSubset("jira.createLinks.outbound");
    SelectionModel types = IssueFieldContext.forIssue(issue).createLinkField(Lifespan.FOREVER, config, issue.getContainer().getBackend(), false);
    LinkDirection duplicatedBy = null;
    for (long end = System.currentTimeMillis() + 10000; duplicatedBy == null && System.currentTimeMillis() < end; Thread.sleep(100))
      for (Iterator ii = types.getItems().iterator(); ii.hasNext();) {
        LinkDirection direction = (LinkDirection) ii.next();
        if (direction.getName().equals("is duplicated by"))
          duplicatedBy = direction;
      }
    assertNotNull(types.getItems().toString(), duplicatedBy);
    OutboundLinksPanel panel = new OutboundLinksPanel();
    panel.sourceField.setModel(types);
    types.setSelectedItem(duplicatedBy);
    panel.targetsArea.setText("TST-3 " + unsynced);
    new ResultCallback2(types, config, panel, new SyncCallback(action, issue, lock, new BooleanHolder(false)),
      new DisposeFirstTask(action, lock)).accept(Boolean.TRUE);

    LinkManager links = IssueFieldContext.forIssue(issue).linkManager;
    for (long end = System.currentTimeMillis() + 10000; pending(links, issue) < 2 && System.currentTimeMillis() < end;)
      Thread.sleep(100);
    assertEquals(2, pending(links, issue));
    assertFalse(FieldUtils.getChanges(issue.getHistory().getCurrent()).isEmpty());
    source.resultsFor(Collections.singletonList(issue.getFieldValue()));
    JiraClient john = RunningProgram.client("john");
    List made = Collections15.arrayList();
    for (long end = System.currentTimeMillis() + 10000; !made.contains(unsynced) && System.currentTimeMillis() < end; Thread.sleep(100)) {
      made.clear();
      for (Iterator ii = links(john, "TST-2").iterator(); ii.hasNext();) {
        LinkDescriptor link = (LinkDescriptor) ii.next();
        if (link.getDirection() == LinkDirection2.INWARD && link.getName().equals("is duplicated by"))
          made.add(link.getIssueKey());
      }
    }
    assertTrue(made.toString(), made.contains("TST-3"));
    assertTrue(made.toString(), made.contains(unsynced));
  }

  private static int pending(LinkManager links, Issue issue) {
    Artifact[] added = links.linksArray(issue.getItem());
    return added == null ? 0 : added.length;
  }

  /**
   * A link to an issue that the server does not have, made in the window, is reported by the upload.
   */
  @Test
  public void linkToAnIssueTheServerLacksIsReported() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "badlink", "john"));
    WindowDriver window = WindowDriver.open(main);
    window.select("TST-2");
    window.menu("Actions", "Create Link\u2026");
    JDialog dialog = WindowDriver.dialog("Create Outbound Links");
    WindowDriver.onEdt(() -> {
      JComboBox types = WindowDriver.find(dialog, JComboBox.class, b -> true);
      types.setSelectedIndex(types.getItemCount() - 1);
      WindowDriver.find(dialog, JTextArea.class, a -> true).setText("TST-99");
      return null;
    });
    WindowDriver.press(dialog, "OK");
    String reported = "Failed to link issues: Issue Does Not Exist: TST-99";
    for (long end = System.currentTimeMillis() + 10000; !reported.equals(window.window.problems.getText()) && System.currentTimeMillis() < end; Thread.sleep(500))
      window.menu("Connection", "Upload selected");
    assertEquals(reported, window.window.problems.getText());
  }

  @Test
  public void failedLinkChangesFailTheUploadAndStayPending() throws Exception {
    JiraClient john = RunningProgram.client("john");
    ChangeTracker change = RunningProgram.change("DEMO-1");
    change.getChangeSet().addPair("NONE-9", "blocks");
    try {
      john.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
      fail();
    } catch (UploadException e) {
      assertEquals(1, change.getChangeSet().getPairs().size());
    }
    // removing a link that the server does not have
    change = RunningProgram.change("DEMO-1");
    change.getChangeSet().addTriple(10000, BLOCKS, true);
    try {
      john.processIssue(change, new Progress(), ConditionSources.EMPTY, null);
      fail();
    } catch (UploadException e) {
      assertEquals(1, change.getChangeSet().getTriples().size());
    }
  }
}
