package app.issue;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 15, links: outbound and inbound links of an upload are made on the stand-in server, the
 * issue as loaded again shows them, and removed links are gone.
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
