/*
 * Checks that ServerSettingsForm.loadSettings fills the form from a ConfigStore of saved settings:
 * URL, user, password and the anonymous box, which follows the authenticate flag. A key missing
 * from the store empties its field, so loading replaces what the form held before.
 */
package app.issue;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

/**
 * Configure a connection: the settings form shows the saved connection settings.
 */
public class ConnectionSettingsFormTest {
  @Test
  public void savedSettingsFillTheForm() {
    LinkSource saved = new LinkSource();
    saved.setString("baseURL", "http://localhost:8080/");
    saved.setString("username", "john");
    saved.setFlag("authenticate", true);
    // Stored through PasswordCodec, not setString, yet the form still shows it as plain text.
    PasswordCodec.setPassword(saved, "s3cret");
    ServerSettingsForm form = new ServerSettingsForm();
    form.loadSettings(new ConfigStore(saved));
    assertEquals("http://localhost:8080/", form.urlField.getSelectedItem());
    assertEquals("john", form.usernameField.getText());
    assertEquals("s3cret", new String(form.passwordField.getPassword()));
    assertFalse(form.anonymousBox.isSelected());
  }

  @Test
  public void noAuthenticationMeansAnonymousAndMissingKeysClearTheFields() {
    ServerSettingsForm form = new ServerSettingsForm();
    form.usernameField.setText("old");
    // The map holds only authenticate set to false, so the typed "old" user must be cleared.
    form.loadSettings(new ConfigStore(Collections.singletonMap("authenticate", "false")));
    assertTrue(form.anonymousBox.isSelected());
    assertEquals("", form.usernameField.getText());
    assertEquals("", form.urlField.getSelectedItem());
    // With no authenticate key at all, the anonymous box ends up cleared.
    form.loadSettings(new ConfigStore(Collections.emptyMap()));
    assertFalse(form.anonymousBox.isSelected());
  }
}
