package app.issue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Keeps a connection's password in its settings under "password", Base64-encoded so that it is not
 * stored as plain text. A value that is not Base64 is read as it stands.
 */
public class PasswordCodec {
  private static final String KEY = "password";

  public static String getPassword(ConfigStore config) {
    String stored = config.getString(KEY, "");
    try {
      return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return stored;
    }
  }

  public static void setPassword(LinkSource config, String password) {
    config.setString(KEY, Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
  }
}
