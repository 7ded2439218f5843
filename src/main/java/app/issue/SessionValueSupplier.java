package app.issue;

/**
 * Reads a field of a selected issue as its view shows it: the value that the issue's session
 * holds, else the one the local store last holds.
 */
class SessionValueSupplier {
  private final IssueFieldContext context;

  public SessionValueSupplier(IssueFieldContext context) {
    this.context = context;
  }

  /**
   * ActionException when the issue is not one of this context's connection.
   */
  public Object get(CreateRequest request, FilterOperator field) {
    ActionException.check(request.getConnection() == context.connection);
    Object value = field.getValue(request.getSessionContext());
    return value != null ? value : field.fetch(request.getItem());
  }
}
