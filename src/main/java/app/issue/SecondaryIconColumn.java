package app.issue;

/**
 * Shows the row's small icon as is.
 */
final class SecondaryIconColumn extends FieldSetSource {
  @Override
  public FieldValue2 getValue(ItemDescriptor viewRow) {
    return viewRow.getSmallIcon();
  }
}
