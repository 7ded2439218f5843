/*
 * Column giving the description of a row's issue type, or an empty string when the row has no
 * type.
 */
package app.issue;

final class DescriptionColumn extends FieldSetSource<ItemDescriptor, String> {
  @Override
  public String convert(ItemDescriptor viewRow) {
    IssueType type = viewRow.getIssueType();
    return (type == null) ? "" : type.getDescription();
  }
}
