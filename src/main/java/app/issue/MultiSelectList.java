package app.issue;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * A list of which several items can be chosen. An expandable list grows to show all its items;
 * otherwise it shows the visible row count and scrolls.
 */
public class MultiSelectList extends JScrollPane {
  private final DefaultListModel model = new DefaultListModel();
  private final JList list = new JList(model);
  private int visibleRowCount = 8;
  private boolean expandable;

  public MultiSelectList() {
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setViewportView(list);
  }

  public void setVisibleRowCount(int rows) {
    visibleRowCount = rows;
    updateRows();
  }

  public void setExpandable(boolean expandable) {
    this.expandable = expandable;
    updateRows();
  }

  /**
   * The key of the kind of items the list holds names the list.
   */
  public void setItemKey(Object key) {
    list.setName(String.valueOf(key));
  }

  public void setItems(List items) {
    model.clear();
    for (int i = 0; i < items.size(); i++)
      model.addElement(items.get(i));
    updateRows();
  }

  public List getSelectedItems() {
    return list.getSelectedValuesList();
  }

  /**
   * Selects the given items that the list holds.
   */
  public void setSelectedItems(List items) {
    list.clearSelection();
    for (int i = 0; i < items.size(); i++) {
      int index = model.indexOf(items.get(i));
      if (index >= 0)
        list.addSelectionInterval(index, index);
    }
  }

  public void setSelectionMode(int mode) {
    list.setSelectionMode(mode);
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    list.setEnabled(enabled);
  }

  public void addListSelectionListener(ListSelectionListener listener) {
    list.addListSelectionListener(listener);
  }

  private void updateRows() {
    list.setVisibleRowCount(expandable ? Math.max(visibleRowCount, model.size()) : visibleRowCount);
    revalidate();
  }
}
