package app.issue;

/**
 * What the value resolvers of a saved query look values up in: the query's fields, the connection
 * (its users and its store), and the field context that holds the value lists of its columns.
 */
public class ResolverSet {
  final QueryFieldSet fields;
  final JiraConnection connection;
  final IssueFieldContext valueFactory;

  public ResolverSet(QueryFieldSet fields, JiraConnection connection) {
    this.fields = fields;
    this.connection = connection;
    this.valueFactory = connection.getContainer();
  }
}
