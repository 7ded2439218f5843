package app.issue;

final class LabelProvider extends FieldSetSource {
  @Override
  public String getLabel(Issue issue) {
    // The parent key may be null.
    return ParentTaskUtil.getParentKey(issue.getFields());
  }
}
