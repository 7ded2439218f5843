/*
 * Accepts an issue only if its order column holds a negative Integer. For example -1 passes, while
 * 0, a null value or a null issue are rejected.
 */
package app.issue;

class NegativeIntFilter extends AbstractFilter<ArtifactValue> {
  final AttachmentFieldSet issues;

  NegativeIntFilter(AttachmentFieldSet is) {issues = is;}

  @Override
  public boolean accepts(ArtifactValue issue) {
      if(issue == null)
          return false;
      Integer order = (Integer)issues.orderColumn.getValue(issue);
      return order != null && order.intValue() < 0;
  }
}
