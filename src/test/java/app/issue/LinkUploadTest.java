package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.almworks.util.Collections15;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Links: links made and removed in the window are uploaded and shown once; outbound and
 * inbound links of an upload are made on the stand-in server, the issue as loaded again shows them,
 * and removed links are gone; failed link changes stay pending.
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
   * From the window, as a new user does: links made with Create Link on a synced issue, outbound
   * and inbound, to a target in the store and to one that is not, are uploaded and then shown once
   * at both ends; a link selected in the links tree and removed leaves the tree at once and the
   * server with the upload.
   */
  @Test
  public void linksMadeAndRemovedInTheWindowAreUploaded() throws Exception {
    Main main = RunningProgram.started();
    RunningProgram.awaitSync(RunningProgram.connect(main, "linking", "john"));
    JiraClient john = RunningProgram.client("john");
    String unsynced = RunningProgram.createIssue(john, "TST", 10000, 1, "Not in the store yet");
    WindowDriver window = WindowDriver.open(main);
    link(window, "duplicates", "DEMO-1");
    link(window, "is duplicated by", "TST-2 DEMO-1 " + unsynced);
    window.menu("Connection", "Upload selected");
    List expected = Arrays.asList("duplicates DEMO-1", "duplicates TST-2", "is duplicated by DEMO-1", "is duplicated by TST-2",
      "is duplicated by " + unsynced);
    assertEquals(expected, onServer(john, "TST-1", expected));
    expected = Collections15.arrayList(expected);
    expected.add(0, "Sub-Tasks TST-3");
    assertEquals(expected, window.links(expected));
    window.select("DEMO-1");
    assertEquals(Arrays.asList("duplicates TST-1", "is duplicated by TST-1"),
      window.links(Arrays.asList("duplicates TST-1", "is duplicated by TST-1")));

    window.select("TST-1");
    List left = Collections15.arrayList(expected);
    left.remove("duplicates DEMO-1");
    // the window makes the tree anew when the store changes, which drops its selection: a click
    // that found none selected is made again
    for (long end = System.currentTimeMillis() + 20000; window.links().contains("duplicates DEMO-1") && System.currentTimeMillis() < end; Thread.sleep(1000)) {
      window.selectLink("duplicates DEMO-1");
      window.menu("Actions", "Remove Link");
    }
    assertEquals(left, window.links());
    window.menu("Connection", "Upload selected");
    List uploaded = Collections15.arrayList(left);
    uploaded.remove("Sub-Tasks TST-3");
    assertEquals(uploaded, onServer(john, "TST-1", uploaded));
    assertEquals(left, window.links(left));
  }

  /**
   * Creates links from the issue selected in the window with its Create Link dialog: the link type
   * chosen once the dialog offers it, the target keys typed in, OK.
   */
  static void link(WindowDriver window, String type, String targets) throws Exception {
    window.select("TST-1");
    window.menu("Actions", "Create Link\u2026");
    JDialog dialog = WindowDriver.dialog("Create Outbound Links");
    Object chosen = null;
    for (long end = System.currentTimeMillis() + 10000; chosen == null && System.currentTimeMillis() < end; Thread.sleep(100))
      chosen = WindowDriver.onEdt(() -> {
        SelectionModel types = WindowDriver.find(dialog, CommentTextArea.class, c -> true).getModel();
        for (Iterator ii = types.getItems().iterator(); ii.hasNext();) {
          LinkDirection direction = (LinkDirection) ii.next();
          if (direction.getName().equals(type)) {
            types.setSelectedItem(direction);
            return direction;
          }
        }
        return null;
      });
    assertNotNull(type, chosen);
    WindowDriver.onEdt(() -> {
      WindowDriver.find(dialog, JTextArea.class, JTextArea::isEditable).setText(targets);
      return null;
    });
    WindowDriver.press(dialog, "OK");
  }

  /**
   * The issue's links on the server as "name key", sorted, once they are the expected ones, or as
   * they are after 20 seconds.
   */
  static List onServer(JiraClient client, String key, List expected) throws Exception {
    List made = null;
    for (long end = System.currentTimeMillis() + 20000; !expected.equals(made) && System.currentTimeMillis() < end; Thread.sleep(200)) {
      made = Collections15.arrayList();
      for (Iterator ii = links(client, key).iterator(); ii.hasNext();) {
        LinkDescriptor link = (LinkDescriptor) ii.next();
        made.add(link.getName() + " " + link.getIssueKey());
      }
      Collections.sort(made);
    }
    return made;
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
