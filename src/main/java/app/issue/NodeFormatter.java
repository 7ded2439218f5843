package app.issue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Writes credentials as the text of a node: "anonymous", or a "user" line and a "password" line,
 * the password Base64-encoded as in the connection settings. NodeParser reads it back.
 */
public class NodeFormatter {
  static final String ANONYMOUS = "anonymous";
  static final String USER = "user ";
  static final String PASSWORD = "password ";

  public static String format(Credentials credentials) {
    if (credentials.isAnonymous())
      return ANONYMOUS;
    String password = credentials.getPassword() == null ? "" : credentials.getPassword();
    return USER + (credentials.getUserName() == null ? "" : credentials.getUserName()) + "\n" + PASSWORD
      + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
  }
}
