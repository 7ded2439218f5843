package app.issue;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Show links: a synced issue's links show in the window's links tree, grouped under the
 * link type's name for their direction, on the issues at both ends; Create Link offers the link
 * types in each connection.
 */
public class LinkViewTest {
  @Test
  public void syncedLinksShowUnderTheirLinkNames() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "links", "admin"));
    WindowDriver window = WindowDriver.open(main);
    // TST-1 duplicates TST-2 and is the parent of its sub-task TST-3 (the seeded links)
    assertEquals(Arrays.asList("Sub-Tasks TST-3", "duplicates TST-2"), shown(window, "TST-1", "Sub-Tasks TST-3", "duplicates TST-2"));
    // the other ends show the inward names
    assertEquals(Arrays.asList("is duplicated by TST-1"), shown(window, "TST-2", "is duplicated by TST-1"));
    assertEquals(Arrays.asList("Parent Task TST-1"), shown(window, "TST-3", "Parent Task TST-1"));
  }

  /**
   * A link that the link index hears of with its old and its new value, its ends the same, stays
   * among the links of its issues.
   */
  @Test
  public void linkUpdatedInPlaceKeepsItsRows() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "relinked", "admin"));
    WindowDriver window = WindowDriver.open(main);
    shown(window, "TST-1", "Sub-Tasks TST-3", "duplicates TST-2");
    Artifact issue = window.select("TST-1").get(0);
    IssueLinkService links = (IssueLinkService) source.getFieldContext().get(IssueLinkService.LOG);
    List<String> keys = new ArrayList<>();
    for (Object link : links.getLinksFor(issue)) {
      ArtifactValue value = ((ItemDescriptor) link).getReference().getArtifactValue();
      links.linkIndex.updateIssueLinks(null, value, value);
      keys.add(((ItemDescriptor) link).getKey());
    }
    List<String> kept = new ArrayList<>();
    for (Object link : links.getLinksFor(issue))
      kept.add(((ItemDescriptor) link).getKey());
    assertEquals(2, keys.size());
    assertEquals(keys, kept);
  }

  /**
   * With two connections to one server and a third to another, Create Link in the second and the
   * third offers the link types of their issues, as in the first, and the links made there reach
   * their own server.
   */
  @Test
  public void createLinkOffersLinkTypesInEveryConnection() throws Exception {
    String one = RunningProgram.newServer(seed -> seed);
    String other = RunningProgram.newServer(seed -> seed);
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "john", "john", one));
    IssueSource mary = RunningProgram.awaitSync(RunningProgram.connect(main, "mary", "mary", one));
    IssueSource third = RunningProgram.awaitSync(RunningProgram.connect(main, "other", "john", other));
    WindowDriver window = WindowDriver.open(main);
    for (IssueSource source : Arrays.asList(mary, third)) {
      WindowDriver.onEdt(() -> {
        window.window.connectionList.setSelectedValue(source, false);
        return null;
      });
      LinkUploadTest.link(window, "duplicates", "DEMO-1");
      window.menu("Connection", "Upload selected");
    }
    List expected = Arrays.asList("duplicates DEMO-1", "duplicates TST-2");
    for (String url : Arrays.asList(one, other)) {
      assertEquals(expected, LinkUploadTest.onServer(WorklogUploadTest.client(url, "john"), "TST-1", expected));
    }
  }

  /**
   * Target keys typed after a comma, as ", DEMO-1", are valid in Create Link: the link is made and
   * reaches the server with the upload.
   */
  @Test
  public void keysAfterALeadingCommaAreLinked() throws Exception {
    String url = RunningProgram.newServer(seed -> seed);
    Main main = Main.start(RunningProgram.newFolder());
    RunningProgram.awaitSync(RunningProgram.connect(main, "comma", "john", url));
    WindowDriver window = WindowDriver.open(main);
    LinkUploadTest.link(window, "duplicates", ", DEMO-1");
    window.menu("Connection", "Upload selected");
    JiraClient client = WorklogUploadTest.client(url, "john");
    List expected = Arrays.asList("duplicates DEMO-1", "duplicates TST-2");
    assertEquals(expected, LinkUploadTest.onServer(client, "TST-1", expected));
  }

  /**
   * Selects the issue in the window and gives the links its tree shows, once they are the
   * expected ones or after a while.
   */
  private static List<String> shown(WindowDriver window, String key, String... expected) throws Exception {
    window.select(key);
    return window.links(Arrays.asList(expected));
  }
}
