package app.issue;

/**
 * The proxy part of a connection's saved settings: whether the connection goes through a proxy,
 * and the proxy's host and port.
 */
public class ConnectionConfig {
  private final ConfigStore config;

  public ConnectionConfig(ConfigStore config) {
    this.config = config;
  }

  /**
   * True unless the connection is set to ignore the proxy.
   */
  public boolean isEnabled() {
    return !config.getBoolean("ignoreProxy", false);
  }

  public String getHost() {
    return config.getString("proxyHost", null);
  }

  public String getPort() {
    return config.getString("proxyPort", null);
  }
}
