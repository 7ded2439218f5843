package app.issue;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.almworks.util.Collections15;

/**
 * A plain list of a field's options of which several can be picked: the options are the items of
 * the model, the picked ones start as the model's value, a list. The texts of the options may be
 * kept in a cache that several lists share.
 */
class Editor {
  private final JList list;
  private final SelectionListModel listModel = new SelectionListModel();
  private Map cache;

  Editor(ValueModel model) {
    list = new JList(model instanceof SelectionModel ? (SelectionModel) model : new SelectionModel());
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    list.setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
        boolean focused)
      {
        return super.getListCellRendererComponent(list, textOf(value), index, selected, focused);
      }
    });
    Object value = model.getValue();
    if (value instanceof List) {
      for (Object picked : (List) value) {
        int index = ((SelectionModel) list.getModel()).indexOf(picked);
        if (index >= 0)
          list.addSelectionInterval(index, index);
      }
    }
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting())
          listModel.setValues(Collections15.arrayList(list.getSelectedValues()));
      }
    });
    listModel.setValues(Collections15.arrayList(list.getSelectedValues()));
  }

  /**
   * Picks only the option at the index, when nothing is picked yet.
   */
  public void setSelectedIndex(int index) {
    if (list.isSelectionEmpty() && index < list.getModel().getSize())
      list.setSelectedIndex(index);
  }

  public void setCache(Map cache) {
    this.cache = cache;
  }

  public JComponent getComponent() {
    return new JScrollPane(list);
  }

  public SelectionListModel getListModel() {
    return listModel;
  }

  private String textOf(Object value) {
    if (cache == null || value == null)
      return String.valueOf(value);
    synchronized (cache) {
      String text = (String) cache.get(value);
      if (text == null) {
        text = String.valueOf(value);
        cache.put(value, text);
      }
      return text;
    }
  }
}
