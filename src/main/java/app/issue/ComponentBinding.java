package app.issue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.almworks.util.detach.Lifespan;

/**
 * A selector bound to a field while its lifespan lasts: the value it shows, set by the binding or
 * chosen by the user, and the listeners told of each choice.
 */
class ComponentBinding {
  private final CommentTextArea selector;
  private final Lifespan life;

  ComponentBinding(CommentTextArea selector, Lifespan life) {
    this.selector = selector;
    this.life = life;
  }

  public Object getValue() {
    return selector.getModel().getSelectedItem();
  }

  public void setValue(Object value) {
    SelectionModel model = selector.getModel();
    if (value != null && model.indexOf(value) < 0) {
      java.util.List items = org.almworks.util.Collections15.arrayList(model.getItems());
      items.add(value);
      model.setItems(items);
    }
    model.setSelectedItem(value);
  }

  /**
   * The listener is told of each change of the selector's value until the lifespan ends; the
   * request is the one that the changes are made to.
   */
  public void addChangeListener(RequestModel request, final ChangeListener listener) {
    selector.getModel().addChangeListener(life, new Refreshable() {
      public void refresh() {
        listener.stateChanged(new ChangeEvent(ComponentBinding.this));
      }
    });
  }
}
