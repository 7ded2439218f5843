package app.issue;

/**
 * Holds the provider that serves a connection.
 */
public interface ProviderHolder {
  Provider getProvider();
}
