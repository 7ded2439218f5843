package app.issue;

/**
 * Holds the field that a column part asks the issues for.
 */
class RequestHolder {
  final FieldBinding field;

  RequestHolder(FieldBinding field) {
    this.field = field;
  }
}
