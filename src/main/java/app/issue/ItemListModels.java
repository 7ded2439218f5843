package app.issue;

import java.util.List;

import org.almworks.util.detach.Lifespan;

/**
 * Makes item list models.
 */
public class ItemListModels {
  /**
   * The items that the handle holds under the field, again on each change of the handle until the
   * lifespan ends.
   */
  public static ItemListModel create(Lifespan life, final FilterOperator field, final ObservableHandle handle) {
    final ItemListModel model = new ItemListModel();
    model.setItems((List) field.getValue(handle));
    handle.addListener(life, new Refreshable() {
      public void refresh() {
        model.setItems((List) field.getValue(handle));
      }
    });
    return model;
  }
}
