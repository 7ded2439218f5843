package app.issue;

import java.security.Principal;

/**
 * A connection as its issue views see it: the connection's own item in the local store, and the
 * user that it logs in as.
 */
class ConnectionModel {
  private final Artifact attribute;
  private final String userName;

  public ConnectionModel(Artifact attribute, String userName) {
    this.attribute = attribute;
    this.userName = userName;
  }

  public Artifact getAttribute() {
    return attribute;
  }

  /**
   * The user by login; the name is null for an anonymous connection.
   */
  public Principal getUser() {
    return new Principal() {
      public String getName() {
        return userName;
      }
    };
  }
}
