package app.issue;

class IssueResolver2 {
  private final IssueFieldContext source;

  public IssueResolver2(IssueFieldContext source) {
    this.source = source;
  }

  public FieldValue2 resolve(CreateRequest preset) {
    // Resolves from the request's source and this field context.
    return IssueViewModel.resolveCellValue(preset.getConnection(), source, false);
  }
}
