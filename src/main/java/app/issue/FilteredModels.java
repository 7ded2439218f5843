package app.issue;

import java.util.List;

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
  public static SelectionModel filter(Lifespan life, SelectionModel source, final AbstractFilter filter) {
    return follow(life, source, new Convertors.Convertor() {
      public Object convert(Object items) {
        return filter.filter((List) items);
      }
    });
  }

  /**
   * The list that the convertor makes of the source's items, made anew when they change until the
   * lifespan ends. SortedModels follows its source this way too.
   */
  static SelectionModel follow(Lifespan life, final SelectionModel source, final Convertors.Convertor items) {
    final SelectionModel result = SelectionModel.create(life, (List) items.convert(source.getItems()), (Object) null);
    final ListDataListener listener = new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
        contentsChanged(e);
      }

      public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
      }

      public void contentsChanged(ListDataEvent e) {
        result.setItems((List) items.convert(source.getItems()));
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
