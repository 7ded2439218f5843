/*
 * Column giving the small icon handle of a row's item descriptor.
 */
package app.issue;

final class SecondaryIconColumn extends FieldSetSource<ItemDescriptor, IconHandle> {
  @Override
  public IconHandle convert(ItemDescriptor viewRow) {
    return viewRow.getSmallIcon();
  }
}
