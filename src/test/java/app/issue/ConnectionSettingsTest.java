package app.issue;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Configure a connection: the settings dialog checks what was entered, keeps the edition's
 * restrictions, saves a new connection through the workspace and gives an edited one its settings.
 */
public class ConnectionSettingsTest {
  private static JiraConnection2 newDialog(Main main, String url, String user, String password) {
    JiraConnection2 dialog = JiraConnection2.createNew(main.getConnector().getContainer(), main.getConnector());
    dialog.config.setString("baseURL", url);
    dialog.config.setFlag("authenticate", true);
    dialog.config.setString("username", user);
    PasswordCodec.setPassword(dialog.config, password);
    return dialog;
  }

  @Test
  public void connectionIsCheckedSavedAndEdited() throws Exception {
    Main main = Main.start(RunningProgram.newFolder());
    String url = RunningProgram.serverUrl();
    ConnectionWizardPage page = (ConnectionWizardPage) newDialog(main, "ftp://localhost", "john", "john").tabs[0];
    assertEquals("Please enter a valid JIRA server URL.", page.check());
    page = (ConnectionWizardPage) newDialog(main, url, "john", "").tabs[0];
    assertEquals("Please enter valid username and password or select Anonymous access.", page.check());
    // no licence lifts the restrictions, whatever the server
    assertTrue(((String) page.getWarnings().getFirst()).contains("restrictions apply"));

    JiraConnection2 dialog = newDialog(main, url, "john", "john");
    assertTrue(dialog.apply());
    IssueSource source = (IssueSource) main.getWorkspace().getConnectionRegistry().getItems().get(0);
    assertEquals("john", source.getContext().getString("username", null));
    assertEquals("john", PasswordCodec.getPassword(source.getContext()));
    assertTrue(source.getContext().getString("baseURL", "").startsWith(url));

    // editing gives the open connection its new settings
    JiraConnection2 edit = JiraConnection2.createForEdit(main.getConnector().getContainer(), source);
    edit.config.setString("username", "mary");
    PasswordCodec.setPassword(edit.config, "mary");
    assertTrue(edit.apply());
    assertEquals(1, main.getWorkspace().getConnectionRegistry().getItems().size());
    assertEquals("mary", source.getContext().getString("username", null));
  }
}
