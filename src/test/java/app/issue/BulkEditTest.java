package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.Test;

/**
 * The edit form: run from the window on two issues of different projects, it writes the
 * chosen priority to each and the chosen components and versions of each one's project; run on one
 * issue, its security level; the upload brings them to the server.
 */
public class BulkEditTest {
  @Test
  public void valuesChosenInTheFormReachEachIssueOnTheServer() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "c1", "admin"));
    WindowDriver driver = WindowDriver.open(main);
    JDialog form = edit(driver, "Edit 2 Issues", "TST-2", "DEMO-1");
    choose(form, "Priority:", "Trivial");
    choose(form, "Components:", "UI", "Docs");
    choose(form, "Fix Versions:", "1.1", "0.1");
    upload(driver, source, form, "TST-2", "DEMO-1");
    JiraClient admin = RunningProgram.client("admin");
    assertOnServer(admin, "TST-2", IssueField.PRIORITY_ID, 5, IssueField.LIST_COMPONENTS, Arrays.asList("UI"), IssueField.LIST_FIXED_VERSION, Arrays.asList("1.1"));
    assertOnServer(admin, "DEMO-1", IssueField.PRIORITY_ID, 5, IssueField.LIST_COMPONENTS, Arrays.asList("Docs"), IssueField.LIST_FIXED_VERSION, Arrays.asList("0.1"));

    form = edit(driver, "Edit TST-2", "TST-2");
    choose(form, "Security Level:", "Internal");
    upload(driver, source, form, "TST-2");
    assertOnServer(admin, "TST-2", IssueField.SECURITY, "Internal");
  }

  /**
   * An issue and its sub-task edited together (TST-1 and TST-3) are each uploaded once: the
   * sub-task's parent, selected too, is not put on the upload a second time. The upload takes the
   * two in the order of a hash set, so the edit is made three times.
   */
  @Test
  public void issueAndItsSubTaskEditedTogetherBothReachTheServer() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "c1", "john"));
    WindowDriver driver = WindowDriver.open(main);
    JiraClient john = RunningProgram.client("john");
    String[] priorities = {"Blocker", "Major", "Trivial"};
    for (int priority = 1; priority <= 5; priority += 2) {
      JDialog form = edit(driver, "Edit 2 Issues", "TST-1", "TST-3");
      choose(form, "Priority:", priorities[priority / 2]);
      choose(form, "Components:", "UI");
      upload(driver, source, form, "TST-1", "TST-3");
      for (String key : new String[] {"TST-1", "TST-3"})
        assertOnServer(john, key, IssueField.PRIORITY_ID, priority, IssueField.LIST_COMPONENTS, Arrays.asList("UI"));
    }
  }

  /**
   * None chosen in the form's version lists and security level clears them on the server for two
   * issues edited together, with their other changes; the window shows the level, and None after
   * the sync, and the panel's row offers None with the levels.
   */
  @Test
  public void noneInTheFormClearsVersionsAndSecurityLevelOnTheServer() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = RunningProgram.awaitSync(RunningProgram.connect(main, "c1", "john"));
    WindowDriver driver = WindowDriver.open(main);
    JiraClient john = RunningProgram.client("john");
    for (String level : new String[] {"Public", "None"}) {
      JDialog form = edit(driver, "Edit 2 Issues", "TST-1", "TST-3");
      choose(form, "Priority:", "Blocker");
      choose(form, "Affects Versions:", "None");
      choose(form, "Fix Versions:", "None");
      choose(form, "Security Level:", level);
      upload(driver, source, form, "TST-1", "TST-3");
      for (String key : new String[] {"TST-1", "TST-3"})
        assertOnServer(john, key, IssueField.PRIORITY_ID, 1, IssueField.LIST_VERSIONS, null, IssueField.LIST_FIXED_VERSION, null,
          IssueField.SECURITY, level.equals("None") ? null : level);
      driver.select("TST-3");
      assertEquals(true, WindowDriver.await(true, () -> driver.details().contains("Security Level: " + level)));
      assertEquals("[None, Internal, Public]", IssueViewTest.offered(driver, "Security Level:"));
    }
  }

  /**
   * The edit form of the issues selected in the window, once its list has settled.
   */
  private static JDialog edit(WindowDriver driver, String title, String... keys) throws Exception {
    driver.select(keys);
    Thread.sleep(3000);
    driver.select(keys);
    // the bulk edit, not the comment merge that also shows as Edit...
    driver.menu("Actions", "Edit.EditArtifact");
    return WindowDriver.dialog(title);
  }

  /**
   * Uses the form's row of that caption with these values chosen.
   */
  private static void choose(JDialog form, String caption, String... values) throws Exception {
    WindowDriver.onEdt(() -> {
      JCheckBox used = WindowDriver.find(form, JCheckBox.class, box -> caption.equals(box.getText()));
      if (!used.isSelected())
        used.doClick();
      java.awt.Container row = (java.awt.Container) used.getParent().getComponent(Arrays.asList(used.getParent().getComponents()).indexOf(used) + 1);
      JComboBox box = WindowDriver.find(row, JComboBox.class, b -> true);
      JList list = WindowDriver.find(row, JList.class, l -> true);
      for (int i = 0; i < (box != null ? box.getItemCount() : list.getModel().getSize()); i++)
        if (Arrays.asList(values).contains(String.valueOf(box != null ? box.getItemAt(i) : list.getModel().getElementAt(i)))) {
          if (box != null)
            box.setSelectedIndex(i);
          else
            list.addSelectionInterval(i, i);
        }
      return null;
    });
  }

  /**
   * OK in the form, and Upload selected for the issues once their changes are pending.
   */
  private static void upload(WindowDriver driver, IssueSource source, JDialog form, String... keys) throws Exception {
    WindowDriver.press(form, "OK");
    for (Issue issue : driver.select(keys))
      for (long end = System.currentTimeMillis() + 10000; FieldUtils.getChanges(issue.getHistory().getCurrent()).isEmpty(); Thread.sleep(100))
        assertTrue(issue + " has no pending change", System.currentTimeMillis() < end);
    Thread.sleep(2000);
    driver.select(keys);
    driver.menu("Connection", "Upload selected");
  }

  /**
   * Waits (15 seconds at most) until the server's issue has these values of these fields.
   */
  private static void assertOnServer(JiraClient client, String key, Object... fieldsAndValues) throws Exception {
    IssueBuilder issue = null;
    for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !has(issue, fieldsAndValues); Thread.sleep(200))
      issue = client.getIssue(key, new Progress(), client.getState(), FeedFormat.RSS);
    for (int i = 0; i < fieldsAndValues.length; i += 2)
      assertEquals(key + " " + fieldsAndValues[i], fieldsAndValues[i + 1], issue.getValue((IssueField) fieldsAndValues[i]));
  }

  private static boolean has(IssueBuilder issue, Object[] fieldsAndValues) {
    for (int i = 0; issue != null && i < fieldsAndValues.length; i += 2)
      if (!Objects.equals(fieldsAndValues[i + 1], issue.getValue((IssueField) fieldsAndValues[i])))
        return false;
    return issue != null;
  }
}
