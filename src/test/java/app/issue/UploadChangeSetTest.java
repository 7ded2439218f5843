/*
 * Unit tests of IssueRequestParams, the change set that an upload sends. Watch and vote values
 * count as flags and not as field content, a removed field keeps the values it had before for
 * getRawValue and resolveValues, and removed form parameters still show in the view under an
 * indexed name. A clone does not see later parameter changes, and collected error texts come out
 * as one UploadNotPossibleError. SoapFieldMapping maps field names both ways.
 */
package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * Edit fields and upload: the set of field changes and form parameters that an upload
 * sends, as the change tracker fills it.
 */
public class UploadChangeSetTest {
  @Test
  public void watchAndVoteAreFlagsNotFieldContent() {
    // The change set of a new ChangeTracker starts empty, so the first asserts see only the flag
    // set here.
    IssueRequestParams change = new ChangeTracker().getChangeSet();
    change.setValue(IssueField.WATCHING, Boolean.TRUE);
    // WATCHING sets hasFlags but not hasContent, and getValue gives null for it: a change with
    // only flags has no field content.
    assertTrue(change.hasFlags());
    assertFalse(change.hasContent());
    assertNull(change.getValue(IssueField.WATCHING));
    // Any ordinary field, such as SUMMARY, is enough to make hasContent true.
    change.setValue(IssueField.SUMMARY, "Crash on start");
    assertTrue(change.hasContent());
  }

  @Test
  public void removedFieldStaysReadableAsItWasBeforeRemoval() {
    IssueRequestParams change = new IssueRequestParams();
    change.setValue(IssueField.SUMMARY, "old");
    change.setValue(IssueField.DESCRIPTION, "text");
    change.removeValue(IssueField.SUMMARY);
    // DESCRIPTION is set a second time between the two removals, yet resolveValues still gives
    // "text", its first value, and not "newer".
    change.setValue(IssueField.DESCRIPTION, "newer");
    change.removeValues(Arrays.asList(IssueField.DESCRIPTION));
    assertNull(change.getValue(IssueField.SUMMARY));
    assertEquals("old", change.getRawValue(IssueField.SUMMARY));
    assertEquals("text", change.resolveValues().get(IssueField.DESCRIPTION));
    // With both fields removed the change set has no content, though their values stay readable.
    assertFalse(change.hasContent());
  }

  @Test
  public void removedParamsStayInViewAndCloneIsApart() {
    IssueRequestParams change = new IssueRequestParams();
    change.addParamDefault("priority", "3");
    change.addParam("summary", "a");
    // The clone is taken before the removal and the second addParam; the last assert shows that it
    // still has priority 3.
    IssueRequestParams copy = change.clone();
    change.removeParams(Collections.singleton("priority"));
    // addParam replaces the value: summary becomes ["b"], not ["a", "b"].
    change.addParam("summary", "b");
    Map now = change.getParamsCopy();
    assertEquals(Collections.singletonList("b"), now.get("summary"));
    assertFalse(now.containsKey("priority"));
    // The view differs from the copy: the removed priority shows as ["-1"] under "priority:1", and
    // summary still shows its first value, "a".
    Map view = change.getParamsView();
    assertEquals(Collections.singletonList("-1"), view.get("priority:1"));
    assertEquals(Collections.singletonList("a"), view.get("summary"));
    assertEquals(Collections.singletonList("3"), copy.getParamsCopy().get("priority"));
  }

  @Test
  public void collectedErrorsStopTheUpload() {
    IssueRequestParams change = new IssueRequestParams();
    // With no errors collected, throwErrors returns normally.
    change.throwErrors();
    change.addError("Version 2.0 is archived");
    try {
      change.throwErrors();
      fail();
    } catch (UploadNotPossibleError e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Version 2.0 is archived"));
    }
  }

  @Test
  public void soapFieldNamesMapBothWays() {
    String[] names = {"assignee", "description", "duedate", "environment", "components", "versions", "fixVersions",
      "priority", "summary", "resolution", "issuetype", "reporter", "security", "timetracking"};
    for (int i = 0; i < names.length; i++)
      assertEquals(names[i], SoapFieldMapping.getSoapName(SoapFieldMapping.getFieldBySoapName(names[i])));
    assertEquals(IssueField.TYPE_ID, SoapFieldMapping.getFieldBySoapName("issuetype"));
    // KEY has no name in the mapping, so getSoapName gives null.
    assertNull(SoapFieldMapping.getSoapName(IssueField.KEY));
  }
}
