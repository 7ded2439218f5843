/*
 * Shows the variants in a JList, selects those the value model's list holds, and publishes the
 * picked options, without the placeholder, to a SelectionListModel. rebuild refills the items and
 * the selection whenever the model, variants, allowNone or the null item change. The updating flag
 * keeps the selection listener quiet while rebuild works, and rebuild publishes once at its end.
 * Cell text comes from the renderer, else the convertor, else String.valueOf.
 */
package app.issue;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.almworks.util.Collections15;

/**
 * A list of options of which several can be picked. The picked options are kept in the list
 * model; with none allowed, a placeholder entry first in the list stands for no option.
 */
class MultiSelectPanel extends JScrollPane {
  private final JList list = new JList(new DefaultListModel());
  private final SelectionListModel selection = new SelectionListModel();
  private ValueModel model;
  private List variants = Collections15.arrayList();
  private FieldSetSource convertor;
  private CellRenderer renderer;
  private boolean allowNone;
  private Object nullItem;
  private boolean updating;

  MultiSelectPanel() {
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    list.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
        boolean focused)
      {
        return super.getListCellRendererComponent(list, textOf(value), index, selected, focused);
      }
    });
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Publishes only a settled selection made outside rebuild; changes in the middle of a drag
        // and rebuild's own clearing and reselecting are skipped.
        if (!updating && !e.getValueIsAdjusting())
          selection.setValues(getPicked());
      }
    });
    setViewportView(list);
  }

  /**
   * Offers the variants and picks those that the model's value, a list, holds.
   */
  public void setModel(ValueModel model, Collection variants) {
    this.model = model;
    // A null collection counts as no variants.
    this.variants = variants == null ? Collections15.arrayList() : Collections15.arrayList(variants);
    rebuild();
  }

  public void setConvertor(FieldSetSource convertor) {
    this.convertor = convertor;
    // Only a repaint is needed: cell text is worked out by textOf at paint time, and the list
    // items stay as they are.
    list.repaint();
  }

  public void setAllowNone(boolean allowNone) {
    this.allowNone = allowNone;
    rebuild();
  }

  public void setNullItem(Object nullItem) {
    this.nullItem = nullItem;
    rebuild();
  }

  public void setVisibleRowCount(int rows) {
    list.setVisibleRowCount(rows);
  }

  public void setRenderer(CellRenderer renderer) {
    this.renderer = renderer;
    list.repaint();
  }

  public SelectionListModel getListModel() {
    return selection;
  }

  private void rebuild() {
    // The flag is reset in finally, so a failure inside rebuild cannot leave the listener
    // silenced.
    updating = true;
    try {
      DefaultListModel items = (DefaultListModel) list.getModel();
      items.clear();
      // The placeholder appears only when allowNone is set and nullItem is non-null, and it is
      // then always at index 0, which the default selection below relies on.
      if (allowNone && nullItem != null)
        items.addElement(nullItem);
      for (Iterator ii = variants.iterator(); ii.hasNext();)
        items.addElement(ii.next());
      Object value = model == null ? null : model.getValue();
      // A value that is not a List, including null, picks nothing.
      List picked = value instanceof List ? (List) value : Collections15.arrayList();
      list.clearSelection();
      for (int i = 0; i < items.size(); i++) {
        // contains compares with equals; for example, picked [B] with items [none, A, B] selects
        // index 2 only.
        if (picked.contains(items.get(i)))
          list.addSelectionInterval(i, i);
      }
      // With nothing picked, the placeholder is shown as selected; getPicked drops it, so the
      // published list is still empty.
      if (picked.isEmpty() && allowNone && nullItem != null)
        list.setSelectedIndex(0);
    } finally {
      updating = false;
    }
    // Runs after updating is cleared, giving listeners a single update for the whole rebuild.
    selection.setValues(getPicked());
  }

  /**
   * The picked options without the placeholder.
   */
  private List getPicked() {
    List result = Collections15.arrayList();
    Object[] values = list.getSelectedValues();
    for (int i = 0; i < values.length; i++) {
      // The placeholder is matched by identity, so a variant that only equals nullItem is kept.
      if (values[i] != nullItem)
        result.add(values[i]);
    }
    return result;
  }

  private String textOf(Object value) {
    // null and the placeholder bypass the renderer and convertor; null shows as the text "null".
    if (value == null || value == nullItem)
      return String.valueOf(value);
    if (renderer != null) {
      // The renderer draws into a fresh canvas in the empty cell state, and only its text is used;
      // the selection look still comes from the default renderer.
      CellCanvas canvas = new CellCanvas();
      renderer.render(CellState.EMPTY, canvas, value);
      return canvas.getText();
    }
    return convertor != null ? String.valueOf(convertor.convert(value)) : String.valueOf(value);
  }
}
