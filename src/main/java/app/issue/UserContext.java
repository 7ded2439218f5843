package app.issue;

/**
 * The users of a connection: the one it logs in as, and the store its users are kept in.
 */
public class UserContext {
  private final JiraConnection connection;

  public UserContext(JiraConnection connection) {
    this.connection = connection;
  }

  /**
   * The item of the user that the connection logs in as; null until it is known.
   */
  public Artifact getCurrentUser() {
    return connection.getUser().getCurrentIssue();
  }

  public IssueStore getUsers() {
    return connection.getDisplayOptions();
  }
}
