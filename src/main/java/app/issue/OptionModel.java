package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * The options of a group of buttons and the one picked, which stays the same as a value model's
 * value.
 */
class OptionModel extends SelectionModel {
  private final Comparator order;

  private OptionModel(Comparator order) {
    this.order = order;
  }

  /**
   * The pick follows the value and the value follows the pick while the source's lifespan lasts;
   * the options are kept in the order, or as given when it is null.
   */
  public static OptionModel create(ValueSource source, final ValueModel value, Comparator order) {
    final OptionModel model = new OptionModel(order);
    model.setSelectedItem(value.getValue());
    Lifespan life = source.getLifespan();
    model.addChangeListener(life, new Refreshable() {
      public void refresh() {
        value.setValue(model.getSelectedItem());
      }
    });
    value.addChangeListener(life, new Refreshable() {
      public void refresh() {
        model.setSelectedItem(value.getValue());
      }
    });
    return model;
  }

  public void setOptions(List options) {
    List items = Collections15.arrayList(options);
    if (order != null)
      Collections.sort(items, order);
    setItems(items);
  }
}
