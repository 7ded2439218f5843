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

  /**
   * The artifact type is always set to the string value type; the filter name and key come from
   * the constructor.
   */
  public void accept(ArtifactSink issue) {
    issue.setValue(IssueAttributes.ARTIFACT_TYPE, ValueTypes.STRING);
    issue.setValue(IssueAttributes.FILTER_NAME, filterName);
    issue.setValue(IssueAttributes.KEY_FIELD, typedKey);
  }
}
