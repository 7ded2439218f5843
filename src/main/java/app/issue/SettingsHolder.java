package app.issue;

/**
 * The name of the user that a connection logs in as, taken from its settings; an anonymous
 * connection has none.
 */
public class SettingsHolder extends SettingsBase {
  private final ConnectionSettings settings;

  public SettingsHolder(ConnectionSettings settings) {
    this.settings = settings;
  }

  public boolean isPresent() {
    return !settings.isAnonymous() && settings.getUsername().trim().length() > 0;
  }

  /**
   * Throws MissingValueException when there is no user name.
   */
  public String get() throws MissingValueException {
    if (!isPresent())
      throw new MissingValueException("username");
    return settings.getUsername();
  }
}
