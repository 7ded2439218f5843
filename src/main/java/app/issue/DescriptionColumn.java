package app.issue;

final class DescriptionColumn extends FieldSetSource {
  @Override
  public String getValue(ItemDescriptor viewRow) {
    IssueType type = viewRow.getIssueType();
    // Rows without an issue type show "".
    return (type == null) ? "" : type.getDescription();
  }
}
