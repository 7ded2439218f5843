/*
 * Gives the parent key of the issue's session as its label.
 */
package app.issue;

final class LabelProvider extends FieldSetSource<Issue, String> {
  @Override
  public String convert(Issue issue) {
    return ParentTaskUtil.getParentKey(issue.getSessionContext());
  }
}
