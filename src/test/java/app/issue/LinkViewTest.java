package app.issue;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 15, show links: a synced issue's links show in the issue view's links tree, grouped under the
 * link type's name for their direction, on the issues at both ends.
 */
public class LinkViewTest {
  @Test
  public void syncedLinksShowUnderTheirLinkNames() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.connect(main, "links", "admin");
    RunningProgram.awaitSync(source);
    // TST-1 duplicates TST-2 and is the parent of its sub-task TST-3 (the seeded links)
    assertEquals("duplicates 1, Sub-Tasks 1", linksShown(source, "TST-1", "duplicates 1, Sub-Tasks 1"));
    LinkTree tree = MainWindow.linksOf(new ListedIssue(source.findIssueByKey("TST-1"), source));
    assertEquals("TST-2", linked(tree, 0));
    assertEquals("TST-3", linked(tree, 1));
    // the other ends show the inward names
    assertEquals("is duplicated by 1", linksShown(source, "TST-2", "is duplicated by 1"));
    assertEquals("Parent Task 1", linksShown(source, "TST-3", "Parent Task 1"));
  }

  /**
   * Opens the issue as the window does and gives the summary of its links tree once it is the
   * expected one, or as it is after a while.
   */
  private static String linksShown(IssueSource source, String key, String expected) throws Exception {
    ListedIssue issue = new ListedIssue(source.findIssueByKey(key), source);
    MainWindow.open(issue);
    String shown = null;
    for (long end = System.currentTimeMillis() + 10000; !expected.equals(shown) && System.currentTimeMillis() < end;) {
      Thread.sleep(100);
      shown = LinkGroupingModel.toSummary(MainWindow.linksOf(issue).getRoot());
    }
    return shown;
  }

  private static String linked(LinkTree tree, int group) {
    LinkTreeNode link = tree.getRoot().getChild(group).getChild(0);
    return ((ItemDescriptor) ((ComponentPair) link.getUserObject()).getFirst()).getKey();
  }
}
