package app.issue;

import java.util.List;

import org.almworks.util.detach.Lifespan;

/**
 * A selection model whose items follow a source of values and whose selection changes are handed
 * to listeners for a lifespan.
 */
public class ObservableList extends SelectionModel {
  public static ObservableList create() {
    return new ObservableList();
  }

  public Object current() {
    return getSelectedItem();
  }

  public void select(Object value) {
    setSelectedItem(value);
  }

  /**
   * The items are the source's values, again whenever the source changes, until the lifespan ends.
   */
  public void add(Lifespan life, final Observables source) {
    setItems(source.getValues());
    source.getSource().attach(life, new Refreshable() {
      public void refresh() {
        setItems(source.getValues());
      }
    });
  }

  /**
   * The listener runs on each change of the selection until the lifespan ends.
   */
  public void add(Lifespan life, final Runnable listener) {
    addChangeListener(life, new Refreshable() {
      public void refresh() {
        listener.run();
      }
    });
  }

  /**
   * Appends the item.
   */
  public void add(Object item) {
    List items = getItems();
    items.add(item);
    setItems(items);
  }

  /**
   * Removes the item; false when it is not in the list.
   */
  public boolean remove(Object item) {
    List items = getItems();
    if (!items.remove(item))
      return false;
    setItems(items);
    return true;
  }

  /**
   * Tells the listeners that the item at the index has changed in place.
   */
  public void updateAt(int index) {
    if (index >= 0 && index < getSize())
      fireChanged();
  }

  public void bind(Lifespan life, Refreshable listener) {
    addChangeListener(life, listener);
  }
}
