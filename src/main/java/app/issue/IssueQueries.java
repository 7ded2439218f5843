package app.issue;

/**
 * The conditions that limit the values of a query to one connection.
 */
public class IssueQueries {
  /**
   * The tree, further limited to the values of the connection; it is returned itself.
   */
  public static IssueTree createQuery(IssueTree tree, IssueSource source) {
    final Artifact own = source.getProjectKey();
    tree.addConstraint(new Expression() {
      public boolean matches(ArtifactValue value) {
        // Values kept without a connection, such as shared ones, belong to every connection.
        Object connection = value.get(IssueAttributes.CONNECTION);
        return connection == null || (connection instanceof Artifact && ((Artifact) connection).getId() == own.getId());
      }
    });
    return tree;
  }

  /**
   * A tree that allows all the values of the connection and no others.
   */
  public static IssueTree createFilter(IssueSource source) {
    return createQuery(new IssueTree(), source);
  }
}
