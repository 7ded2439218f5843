package app.issue;

/**
 * A part of the issue table that is a group of columns, one for each value of the requested field,
 * such as the custom fields.
 */
class ColumnBuilderPart {
  final RequestHolder request;

  ColumnBuilderPart(RequestHolder request) {
    this.request = request;
  }
}
