package app.issue;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 18, workflow: the transitions that the server offers an issue are listed with their screen's
 * fields, one performed on upload (resolve as duplicate) reaches the stand-in server, and one that
 * the issue's status does not offer fails the upload and stays pending.
 */
public class WorkflowUploadTest {
  private static final int RESOLVE = 5;
  private static final int STOP_PROGRESS = 301;
  private static final int DUPLICATE = 3;
  private static JiraClient john;

  @BeforeClass
  public static void start() throws Exception {
    RunningProgram.started();
    john = RunningProgram.client("john");
  }

  private static ChangeTracker transition(String key, Counter step) {
    ChangeTracker change = RunningProgram.change(key);
    change.setTimestamp((Date) john.getIssue(key, null, john.getState(), FeedFormat.SOAP).getValue(IssueField.UPDATED));
    change.addAttachments(Arrays.asList(step));
    return change;
  }

  @Test
  public void offeredTransitionsAreListedAndResolveAsDuplicateIsUploaded() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 1, "Saving twice crashes");
    List names = new ArrayList();
    Category resolve = null;
    for (Object o : john.getWorkflowActions(key, new Progress(), john.getState())) {
      names.add(((Category) o).getName());
      if (((Category) o).getSortOrder() == RESOLVE)
        resolve = (Category) o;
    }
    assertEquals(Arrays.asList("Start Progress", "Resolve Issue", "Close Issue"), names);
    assertEquals(IssueField.RESOLUTION_ID, ((ActionField) resolve.getItems().get(0)).getField());

    Counter step = new Counter(RESOLVE);
    step.getModel().setValue(IssueField.RESOLUTION_ID, DUPLICATE);
    ChangeTracker change = transition(key, step);
    change.getChangeSet().addPair("TST-1", "duplicates");
    john.processIssue(change, new Progress(), john.getState(), null);
    assertEquals(Integer.valueOf(5), change.getIndexMap().get(RESOLVE));
    assertFalse(step.getModel().hasContent());
    IssueBuilder issue = john.getIssue(key, new Progress(), john.getState(), FeedFormat.RSS);
    assertEquals(Integer.valueOf(5), issue.getValue(IssueField.STATUS_ID));
    assertEquals(Integer.valueOf(DUPLICATE), issue.getValue(IssueField.RESOLUTION_ID));
    LinkDescriptor link = (LinkDescriptor) ((List) issue.getValue(IssueField.LIST_LINKS)).get(0);
    assertEquals("TST-1", link.getIssueKey());
    assertEquals("duplicates", link.getName());
  }

  @Test
  public void transitionThatTheStatusDoesNotOfferFailsAndStaysPending() throws Exception {
    String key = RunningProgram.createIssue(john, "TST", 10000, 3, "Stop what never started");
    ChangeTracker change = transition(key, new Counter(STOP_PROGRESS));
    try {
      john.processIssue(change, new Progress(), john.getState(), null);
      fail();
    } catch (ServerValidationException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("not valid for " + key));
    }
    assertEquals(1, change.getAttachments().size());
    assertNull(change.getIndexMap());
  }
}
