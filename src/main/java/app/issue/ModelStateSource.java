package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * A state that follows the ModelState held in a value model: its items are those of the state
 * that the model holds now.
 */
class ModelStateSource implements StateSource {
  private final ModelState state = new ModelState();

  ModelStateSource(final ValueModel model) {
    Refreshable update = new Refreshable() {
      public void refresh() {
        ModelState current = (ModelState) model.getValue();
        state.setItems(current == null ? null : current.getItems());
      }
    };
    update.refresh();
    model.addChangeListener(Lifespan.FOREVER, update);
  }

  public ModelState getState() {
    return state;
  }
}
