/*
 * Validates a username and password for a connection and remembers the last pair tried, so a pair
 * that just failed is rejected again without another check. Validation runs through the background
 * executor. When it succeeds but the edited buffers changed during it, or the stop flag was set,
 * the connection configuration is rewritten with the resulting username, password and authenticate
 * flag.
 */
package app.issue;

import org.almworks.util.Log;
import org.almworks.util.Util;

class CredentialsValidator implements TextMatcher {
  private String lastUsername;
  private int lastHash;
  private boolean valid;
  final JiraConnection owner;

  CredentialsValidator(JiraConnection connection) {
    owner = connection;
  }

  @Override
  public boolean matches(StringBuffer userEdit, StringBuffer passEdit, boolean[] stopFlag, AuthException error) {
    String username = userEdit.toString();
    String password = passEdit.toString();
    // Only a hash of the password is kept, and the shortcut applies only after a failed attempt.
    if (!valid && lastUsername != null && lastUsername.equals(username) && lastHash == password.hashCode()) {
      // the same credentials have already failed validation
      return false;
    }
    lastUsername = username;
    lastHash = password.hashCode();

    Boolean result = (Boolean)BackgroundExecutor.EXECUTOR.compute(new LazyBooleanResult(this, userEdit, passEdit, stopFlag, error));
    valid = result;
    if (valid) {
      String validatedUsername = userEdit.toString();
      String validatedPassword = passEdit.toString();
      if (!Util.equals(validatedUsername, username) || !Util.equals(validatedPassword, password) || stopFlag[0]) {
        WorkspaceService service = (WorkspaceService) owner.getComponent(WorkspaceService.ROLE);
        LinkSource values = ConfigCopies.copy(owner.getWriter());
        // The saved configuration turns authentication off when the stop flag is set.
        values.setFlag("authenticate", !stopFlag[0]);
        values.setString("username", validatedUsername);
        PasswordCodec.setPassword(values, validatedPassword);
        try {
          service.getConnectionManager().updateConfiguration(owner.getConnectionId(), values);
        } catch(ConfigUpdateException e) {
          Log.warn(e);
        }
      }
    }

    return valid;
  }
}
