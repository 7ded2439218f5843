package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * The items that a combo box or list offers and the selected one (the model's value), or several
 * selected ones for a check list.
 */
public class SelectionModel extends ValueModel implements ComboBoxModel {
  private final List items = Collections15.arrayList();
  private final List dataListeners = Collections15.arrayList();
  private List selection = Collections15.emptyList();

  public SelectionModel() {
    super(null, null);
  }

  /**
   * The given items, with the given one selected; the listeners are dropped when the lifespan
   * ends.
   */
  public static SelectionModel create(Lifespan life, Collection items, Object selected) {
    final SelectionModel model = new SelectionModel();
    model.items.addAll(items);
    model.setSelectedItem(selected);
    life.add(new Detach() {
      protected void doDetach() {
        synchronized (model) {
          model.dataListeners.clear();
        }
      }
    });
    return model;
  }

  /**
   * The items of the state, offered anew whenever the state changes until the lifespan ends; in
   * the given order, or in the state's own when that is null. None is selected.
   */
  public static SelectionModel create(Lifespan life, final ModelState items, final Comparator order) {
    final SelectionModel model = create(life, sorted(items.getItems(), order), (Object) null);
    items.addListener(life, new Refreshable() {
      public void refresh() {
        model.setItems(sorted(items.getItems(), order));
      }
    });
    return model;
  }

  private static List sorted(List items, Comparator order) {
    if (order == null)
      return items;
    List result = Collections15.arrayList(items);
    Collections.sort(result, order);
    return result;
  }

  /**
   * The items now offered, in place of the earlier ones.
   */
  protected void setItems(Collection newItems) {
    synchronized (this) {
      items.clear();
      items.addAll(newItems);
    }
    fireChanged();
  }

  public synchronized List getItems() {
    return Collections15.arrayList(items);
  }

  public synchronized int indexOf(Object item) {
    return items.indexOf(item);
  }

  public synchronized int getSize() {
    return items.size();
  }

  public synchronized Object getElementAt(int index) {
    return index >= 0 && index < items.size() ? items.get(index) : null;
  }

  public Object getSelectedItem() {
    return getValue();
  }

  public void setSelectedItem(Object item) {
    setValue(item);
  }

  public synchronized List getSelection() {
    return Collections15.arrayList(selection);
  }

  public void setSelection(Collection selected) {
    synchronized (this) {
      selection = Collections15.arrayList(selected);
    }
    fireChanged();
  }

  public synchronized void addListDataListener(ListDataListener listener) {
    dataListeners.add(listener);
  }

  public synchronized void removeListDataListener(ListDataListener listener) {
    dataListeners.remove(listener);
  }

  protected void fireChanged() {
    List copy;
    synchronized (this) {
      copy = Collections15.arrayList(dataListeners);
    }
    ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
    for (Iterator ii = copy.iterator(); ii.hasNext();)
      ((ListDataListener) ii.next()).contentsChanged(event);
    super.fireChanged();
  }
}
