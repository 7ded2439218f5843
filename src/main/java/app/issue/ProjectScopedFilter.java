package app.issue;

class ProjectScopedFilter extends Filter {
  final IssueFieldContext context;

  ProjectScopedFilter(IssueFieldContext context) {
    this.context = context;
    add(new FieldValueProvider2(this, Priority.DEFAULT));
  }

  /**
   * Matches when the request fields equal the issue's artifact type, as judged by
   * FieldUtils.isEqual.
   */
  protected boolean matches(ArtifactValue issue) {
    return FieldUtils.isEqual(context.request.fields, (Artifact) issue.get(IssueAttributes.ARTIFACT_TYPE));
  }
}
