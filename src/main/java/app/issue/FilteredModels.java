package app.issue;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Models that offer those of another model's items that a filter accepts.
 */
class FilteredModels {
  /**
   * The source's items that the filter accepts, filtered anew when they change until the
   * lifespan ends.
   */
  public static SelectionModel filter(Lifespan life, final SelectionModel source, final AbstractFilter filter) {
    final SelectionModel result = SelectionModel.create(life, filter.filter(source.getItems()), (Object) null);
    final ListDataListener listener = new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
        contentsChanged(e);
      }

      public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
      }

      public void contentsChanged(ListDataEvent e) {
        result.setItems(filter.filter(source.getItems()));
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
}
