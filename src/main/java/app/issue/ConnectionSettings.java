package app.issue;

import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * A connection's saved settings read by meaning: server URL, user, password, anonymous access and
 * the chosen projects, with the proxy part of ConnectionConfig.
 */
public class ConnectionSettings extends ConnectionConfig implements SourceDescriptor {
  public static final TypedKey ROLE = TypedKey.create("connectionSettings", ConnectionSettings.class);

  private final ConfigStore config;

  public ConnectionSettings(ConfigStore config) {
    super(config);
    this.config = config;
  }

  public ConfigStore getConfig() {
    return config;
  }

  /**
   * The name that the user gave the connection; empty when none was given.
   */
  public String getName() {
    return config.getString("providerName", "");
  }

  /**
   * Throws ConfigurationException when no URL is set.
   */
  public String getUrl() {
    String url = config.getString("baseURL", null);
    if (url == null)
      throw new ConfigurationException("no URL");
    return url.trim();
  }

  public boolean isConfigured() {
    String url = config.getString("baseURL", "");
    return url.trim().length() > 0;
  }

  public boolean isAnonymous() {
    return !config.getBoolean("authenticate", true);
  }

  /**
   * Throws InvalidSettingsException when access is not anonymous and no user is set.
   */
  public String getUsername() {
    String username = config.getString("username", "");
    if (!isAnonymous() && username.trim().length() == 0)
      throw new InvalidSettingsException("no username");
    return username;
  }

  public String getPassword() {
    return PasswordCodec.getPassword(config);
  }

  /**
   * The connection's ignore-proxy option, as the settings dialog stores it; the connection hands it
   * to its clients.
   */
  public boolean isPermanentCookie() {
    return config.getBoolean("ignoreProxy", false);
  }

  /**
   * The keys of the chosen projects, or null when all accessible projects are synchronized.
   */
  public Set getProjectKeys() {
    String projects = config.getString("projects", null);
    if (projects == null)
      return null;
    return parseKeys(projects);
  }

  private static Set parseKeys(String list) {
    Set keys = Collections15.linkedHashSet();
    String[] parts = list.split(",");
    for (int i = 0; i < parts.length; i++) {
      String key = parts[i].trim();
      if (key.length() > 0)
        keys.add(key);
    }
    return keys;
  }

  /**
   * Identifies the query that the connection synchronizes: server, user and chosen projects.
   * Throws InvalidQueryException when the connection is not configured.
   */
  public String getQueryHash() {
    if (!isConfigured())
      throw new InvalidQueryException("no URL");
    String query = getUrl() + "\n" + config.getString("username", "") + "\n" + getProjectKeys();
    return Integer.toHexString(query.hashCode());
  }

  /**
   * The keys of the issues kept with the connection whatever its query, or null when none are.
   */
  public Set getPinnedIssues() {
    String issues = config.getString("pinnedIssues", null);
    if (issues == null)
      return null;
    return parseKeys(issues);
  }
}
