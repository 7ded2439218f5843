package app.issue;

/**
 * Shows the row's menu icon as is, which may be null.
 */
final class PrimaryIconColumn extends FieldSetSource {
  @Override
  public FieldValue2 getValue(ItemDescriptor viewRow) {
    return viewRow.getMenuIcon();
  }
}
