package app.issue;

/**
 * A server address with its label and the credentials to use there.
 */
public interface Endpoint {
  String getLabel();

  String getUrl();

  Credentials getAuth();
}
