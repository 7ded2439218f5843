/*
 * Column giving the big icon of a row's item descriptor, or null when the descriptor has no icon
 * handle.
 */
package app.issue;

import javax.swing.Icon;

final class IconColumn extends FieldSetSource<ItemDescriptor, Icon> {
  @Override
  public Icon convert(ItemDescriptor viewRow) {
    IconHandle iconNode = viewRow.getBigIcon();
    return iconNode != null ? iconNode.getIcon() : null;
  }
}
