/*
 * Maps an issue to its field value. A null issue or an issue without a field context gives NONE,
 * and a lookup with no entry gives ColumnBuilder.MISSING.
 */
package app.issue;

import org.almworks.util.Util;

class IssueResolver implements ValueResolver {
  final TimeTrackingProvider provider;

  IssueResolver(TimeTrackingProvider provider) {
    this.provider = provider;
  }

  public FieldValue2 resolveIssue(Issue issue) {
    if (issue == null)
      return FieldValue2.NONE;
    IssueFieldContext contexts = IssueFieldContext.forIssue(issue);
    return contexts != null ? (FieldValue2) Util.NN(contexts.getLinkContext().values.get(issue.getFieldValue()), ColumnBuilder.MISSING) : FieldValue2.NONE;
  }
}
