package app.issue;

/**
 * Reads a field of a selected issue as its view shows it: the value that the issue's session
 * holds, else the one the local store last holds.
 */
class SessionValueSupplier {
  /**
   * The same for every view of the field context's connection.
   */
  public SessionValueSupplier(IssueFieldContext context) {
  }

  public Object get(CreateRequest request, FilterOperator field) {
    Object value = field.getValue(request.getSessionContext());
    return value != null ? value : field.fetch(request.getItem());
  }
}
