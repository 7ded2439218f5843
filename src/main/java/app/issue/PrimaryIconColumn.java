/*
 * Column giving the menu icon handle of a row's item descriptor.
 */
package app.issue;

final class PrimaryIconColumn extends FieldSetSource<ItemDescriptor, IconHandle> {
  @Override
  public IconHandle convert(ItemDescriptor viewRow) {
    return viewRow.getMenuIcon();
  }
}
