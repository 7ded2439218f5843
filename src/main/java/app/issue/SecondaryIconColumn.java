package app.issue;

/**
 * Shows the row's small icon as is.
 */
final class SecondaryIconColumn extends FieldSetSource<ItemDescriptor, FieldValue2> {
  @Override
  public FieldValue2 convert(ItemDescriptor viewRow) {
    return viewRow.getSmallIcon();
  }
}
