/*
 * Resolves the artifact for the target field and adds it to the context's tree. It tries the value
 * stored under the issue key first, then a lookup that must give exactly one match, and finally
 * the target value in the base of the context's issue item.
 */
package app.issue;

import java.util.List;

class AssigneeResolver implements FieldResolver {
  private final FilterOperator issueKey;
  private final Artifact target;
  private final IssueValues2 resolver;

  public AssigneeResolver(FilterOperator issueKey, Artifact target, IssueValues2 resolver) {
    this.issueKey = issueKey;
    this.target = target;
    this.resolver = resolver;
  }

  @Override
  public IssueTree resolve(ValueContext context) {
    IssueTree tree = context.getTree();
    Artifact issue = null;
    FieldValue2 key = (FieldValue2) context.get(issueKey);
    if (key != null) {
      issue = key.getArtifact();
      if (issue == null) {
        // Two or more matches are ambiguous, so issue stays null and the base-value fallback below
        // is used.
        List list = resolver.lookup(key, tree);
        if (list != null && list.size() == 1)
          issue = ((ColumnValue)list.get(0)).getArtifact();
      }
    }
    if (issue == null)
      issue = (Artifact) context.getIssueItem().getBase().get(target, FieldValue.class);
    if (issue != null) {
      tree.add(target, issue, true);
    }
    return tree;
  }
}
