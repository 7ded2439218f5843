package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Models that offer another model's items in a given order.
 */
class SortedModels {
  /**
   * The source's items sorted by the comparator, sorted anew when they change until the lifespan
   * ends.
   */
  public static SelectionModel sort(Lifespan life, SelectionModel source, final Comparator order) {
    return FilteredModels.follow(life, source, new Convertors.Convertor() {
      public Object convert(Object value) {
        List items = Collections15.arrayList((List) value);
        Collections.sort(items, order);
        return items;
      }
    });
  }
}
