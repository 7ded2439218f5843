package app.issue;

/**
 * Gives the address of the support page of a connection's server.
 */
public interface SupportUrlProvider {
  String getUrl();
}
