package app.issue;

import java.util.List;
import java.util.function.Consumer;

/**
 * Puts the directions of the loaded link types into the registry's state model.
 */
class LinkTypesStateListener implements Consumer<Object>, ItemViewer {
  final LinkTypeRegistry registry;
  final ValueModel model;

  LinkTypesStateListener(LinkTypeRegistry registry, ValueModel model) {
    this.registry = registry;
    this.model = model;
  }

  public void accept(Object value) {
    new DualTaskLister(this).list((List) value);
  }

  public void show(List directions) {
    ModelState state = new ModelState();
    state.setItems(directions);
    model.setValue(state);
  }
}
