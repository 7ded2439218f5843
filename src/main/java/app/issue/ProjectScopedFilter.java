package app.issue;

import org.almworks.util.Util;

class ProjectScopedFilter extends Filter {
  final IssueFieldContext context;

  ProjectScopedFilter(IssueFieldContext context) {
    this.context = context;
    add(new FieldValueProvider2(this, Priority.DEFAULT));
  }

  /**
   * Matches when the request fields equal the issue's artifact type, as judged by
   * Util.equals.
   */
  protected boolean matches(ArtifactValue issue) {
    return Util.equals(context.request.fields, (Artifact) issue.get(IssueAttributes.ARTIFACT_TYPE));
  }
}
