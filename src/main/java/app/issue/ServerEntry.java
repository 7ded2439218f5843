/*
 * Endpoint value: the URL, label and credentials passed to the constructor are kept in final
 * fields and returned unchanged by the getters.
 */
package app.issue;

public class ServerEntry implements Endpoint {
  private final String url;
  private final String label;
  private final Credentials auth;

  public ServerEntry(String url, String label, Credentials auth) {
    this.url = url;
    this.label = label;
    this.auth = auth;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public Credentials getAuth() {
    return auth;
  }
}
