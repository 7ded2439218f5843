/*
 * Fills an issue sink with the settings of one search: the artifact type ValueTypes.STRING, the
 * given filter name, and the given typed key as the key field.
 */
package app.issue;

import org.almworks.util.TypedKey;

class IssueSearchConfigurer implements Consumer {
  final String filterName;
  final TypedKey typedKey;
  final IssueFieldContext context;

  IssueSearchConfigurer(IssueFieldContext context, String filterName, TypedKey typedKey) {
    this.context = context;
    this.filterName = filterName;
    this.typedKey = typedKey;
  }

  public void accept(ArtifactSink issue) {
    issue.set(IssueAttributes.ARTIFACT_TYPE, ValueTypes.STRING);
    issue.set(IssueAttributes.FILTER_NAME, filterName);
    issue.set(IssueAttributes.KEY_FIELD, typedKey);
  }
}
