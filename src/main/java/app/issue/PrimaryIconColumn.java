package app.issue;

/**
 * Shows the row's menu icon as is, which may be null.
 */
final class PrimaryIconColumn extends FieldSetSource<ItemDescriptor, FieldValue2> {
  @Override
  public FieldValue2 convert(ItemDescriptor viewRow) {
    return viewRow.getMenuIcon();
  }
}
