/*
 * Resolves a field value by passing the request's connection and the held context to
 * IssueViewModel.resolveCellValue, with false as the flag.
 */
package app.issue;

class CurrentUserResolver {
  private final IssueFieldContext source;

  public CurrentUserResolver(IssueFieldContext source) {
    this.source = source;
  }

  public FieldValue2 resolve(CreateRequest preset) {
    return IssueViewModel.resolveCellValue(preset.getConnection(), source, false);
  }
}
