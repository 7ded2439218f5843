package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Models that offer another model's items in a given order.
 */
class SortedModels {
  /**
   * The source's items sorted by the comparator, sorted anew when they change until the lifespan
   * ends.
   */
  public static SelectionModel sort(Lifespan life, final SelectionModel source, final Comparator order) {
    final SelectionModel result = SelectionModel.create(life, sorted(source, order), (Object) null);
    final ListDataListener listener = new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
        contentsChanged(e);
      }

      public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
      }

      public void contentsChanged(ListDataEvent e) {
        result.setItems(sorted(source, order));
      }
    };
    source.addListDataListener(listener);
    life.add(new Detach() {
      protected void doDetach() {
        source.removeListDataListener(listener);
      }
    });
    return result;
  }

  private static List sorted(SelectionModel source, Comparator order) {
    List items = Collections15.arrayList(source.getItems());
    Collections.sort(items, order);
    return items;
  }
}
