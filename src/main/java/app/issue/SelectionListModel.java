package app.issue;

import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * The selected items of a list editor, in their order. Listeners run each time the selection
 * changes, until their lifespan ends.
 */
class SelectionListModel implements OptionSelection {
  private final List selected = Collections15.arrayList();
  private final ChangeSignal listeners = new ChangeSignal();

  /**
   * The selected items; an empty list when nothing is selected.
   */
  public synchronized Object getValue() {
    return Collections.unmodifiableList(Collections15.arrayList(selected));
  }

  /**
   * Selects exactly the given items; null selects none. Listeners run only when the selection
   * changes.
   */
  public void setValues(List values) {
    synchronized (this) {
      List next = values == null ? Collections.EMPTY_LIST : values;
      if (selected.equals(next))
        return;
      selected.clear();
      selected.addAll(next);
    }
    listeners.fireChanged();
  }

  public void addListener(Lifespan life, final ChangeListener listener) {
    listeners.addListener(life, new Refreshable() {
      public void refresh() {
        listener.stateChanged(new ChangeEvent(SelectionListModel.this));
      }
    });
  }
}
