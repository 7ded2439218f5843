package app.issue;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

/**
 * A state that follows the ModelState held in a value model: its items are those of the state
 * that the model holds now.
 */
class ModelStateSource implements StateSource {
  private final ModelState state = new ModelState();
  private final ValueModel model;
  private DetachComposite following;

  ModelStateSource(final ValueModel model) {
    this.model = model;
    follow();
  }

  private void follow() {
    Refreshable update = new Refreshable() {
      public void refresh() {
        ModelState current = (ModelState) model.getValue();
        state.setItems(current == null ? null : current.getItems());
      }
    };
    update.refresh();
    following = new DetachComposite();
    model.addChangeListener(following, update);
  }

  /**
   * The state stops following the model until the lifespan ends, and then follows it again.
   */
  public void release(Lifespan life) {
    following.detach();
    life.add(new Detach() {
      protected void doDetach() {
        follow();
      }
    });
  }

  public ModelState getState() {
    return state;
  }
}
