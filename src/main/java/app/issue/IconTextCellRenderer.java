/*
 * Writes a display value into a cell renderer state, choosing by the type of the wrapped value: a
 * string array, a plain string, or an item descriptor shown with its icons and key.
 */
package app.issue;

import java.util.List;

import javax.swing.Icon;
import javax.swing.border.Border;

import org.almworks.util.Collections15;

class IconTextCellRenderer implements CellValueWriter {
  @Override
  public void write(CellContext context, RendererState rendererState, Object value) {
    DisplayValue displayValue = (DisplayValue) value;
    Object core = displayValue.getValue();
    if (core == null)
      return;
    // For a string array only the first element is shown, with style 1, and an array with no
    // elements would fail here.
    if (core instanceof String[]) {
      rendererState.setStyle(1);
      rendererState.setText(((String[]) core)[0]);
      return;
    }
    if (core instanceof String) {
      rendererState.setText((String) core);
      return;
    }
    ItemDescriptor item = (ItemDescriptor) core;
    List icons = Collections15.arrayList();
    // Small, big and medium icons are stacked in that order into one composite icon; missing
    // handles or null icons are skipped.
    addIcon(icons, item.getSmallIcon());
    addIcon(icons, item.getBigIcon());
    addIcon(icons, item.getMediumIcon());
    if (!icons.isEmpty())
      rendererState.setIcon(CompositeIcons.create(0, 0, icons));
    rendererState.setText(item.getKey());

    RendererComponent renderer = rendererState.getRenderer();
    renderer.setForeground(rendererState.getForeground());
    renderer.setBackground(rendererState.getBackground());
    rendererState.setToolTip(null);
    rendererState.setBorder((Border) null);
  }

  private void addIcon(List icons, IconHandle item) {
    if (item == null)
      return;
    Icon icon = item.getIcon();
    if (icon != null)
      icons.add(icon);
  }
}
