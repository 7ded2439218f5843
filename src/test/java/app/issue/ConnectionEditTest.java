package app.issue;

import static org.junit.Assert.*;

import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * Configure a connection: Edit... shows the saved project choice, and OK saves the changed
 * user, password and projects, which the next sync follows, with no other project load.
 */
public class ConnectionEditTest {
  /**
   * A connection as john, saved with the DEMO project only, on a server of its own.
   */
  private static IssueSource demoOnly(Main main) throws Exception {
    LinkSource settings = RunningProgram.connectionSettings("john");
    settings.setString("baseURL", RunningProgram.newServer(seed -> seed));
    settings.setString("projects", "10001");
    main.getWorkspace().updateConfiguration("demo", settings);
    return RunningProgram.awaitSync((IssueSource) main.getWorkspace().findConnection("demo"));
  }

  /**
   * Opens the settings as Edit... does, with the tabs that the dialog shows, and waits for the
   * projects that they load.
   */
  private static JiraConnection2 edit(Main main, IssueSource source) throws Exception {
    JiraConnection2 dialog = JiraConnection2.createForEdit(main.getConnector().getContainer(), source);
    EventQueue.invokeAndWait(() -> {
      for (SettingsTab tab : dialog.tabs)
        tab.getComponent();
    });
    awaitTest(dialog);
    return dialog;
  }

  /**
   * Waits until the connection test has ended: its button is enabled again.
   */
  private static void awaitTest(JiraConnection2 dialog) throws Exception {
    JButton button = (JButton) ((JPanel) dialog.tabs[1].getComponent()).getComponent(0);
    boolean[] done = {false};
    for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(20))
      EventQueue.invokeAndWait(() -> done[0] = button.isEnabled());
    assertTrue(done[0]);
  }

  /**
   * Presses OK, which no tab refuses.
   */
  private static void ok(JiraConnection2 dialog) {
    for (SettingsTab tab : dialog.tabs)
      assertNull(tab.check());
    assertTrue(dialog.apply());
  }

  @Test
  public void savedConnectionIsEditedToAnotherUserAndThenToBothProjects() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = demoOnly(main);
    JiraConnection2 dialog = edit(main, source);
    assertEquals("[Demo Project]", dialog.loginSettings.getCheckedOptions().toString());
    ServerSettingsForm form = ((ConnectionWizardPage) dialog.tabs[0]).form;
    form.usernameField.setText("mary");
    form.passwordField.setText("mary");
    ok(dialog);
    assertEquals("mary", source.getContext().getString("username", null));
    assertEquals("10001", source.getContext().getString("projects", null));

    dialog = edit(main, source);
    ProjectFilterStep projects = dialog.loginSettings;
    projects.getPage().getProjectList().setSelectedValues(projects.getProjectOptions());
    ok(dialog);
    // the next sync brings the other project's issue as mary may see it: without the comment for
    // developers
    ArtifactValue issue = null;
    for (long end = System.currentTimeMillis() + 20000; issue == null && System.currentTimeMillis() < end; Thread.sleep(100))
      issue = source.findIssueByKey("TST-1");
    Artifact[] comments = (Artifact[]) source.getConnection().getContainer().fieldBindings.comments.getFieldStorage().get(issue);
    assertEquals(1, comments.length);
    assertEquals("I can see it too.", source.getValueIndex().comments.getStatusOf(comments[0]).getText());
  }

  @Test
  public void savedChoiceStandsWhileTheProjectsCannotBeListed() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    IssueSource source = demoOnly(main);
    JiraConnection2 dialog = edit(main, source);
    ServerSettingsForm form = ((ConnectionWizardPage) dialog.tabs[0]).form;
    form.usernameField.setText("mary");
    form.passwordField.setText("wrong");
    JButton load = (JButton) ((JPanel) dialog.loginSettings.getComponent()).getComponent(2);
    EventQueue.invokeAndWait(load::doClick);
    awaitTest(dialog);
    assertTrue(dialog.loginSettings.getProjectOptions().isEmpty());
    form.passwordField.setText("mary");
    ok(dialog);
    assertEquals("mary", PasswordCodec.getPassword(source.getContext()));
    assertEquals("10001", source.getContext().getString("projects", null));

    // a new connection has no saved choice to stand for the projects
    JiraConnection2 created = JiraConnection2.createNew(main.getConnector().getContainer(), main.getConnector());
    ((JCheckBox) ((JPanel) created.loginSettings.getComponent()).getComponent(0)).setSelected(true);
    assertEquals("Please select the projects to synchronize.", created.loginSettings.check());
  }
}
