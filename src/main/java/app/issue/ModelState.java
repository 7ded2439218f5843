package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * A list of items that can be watched: its listeners hear when the items change.
 */
public class ModelState implements ChangeSource {
  /** The state before anything is loaded. */
  public static final ModelState INITIAL = new ModelState();
  /** A state that holds no items and never changes. */
  public static final ModelState EMPTY = new ModelState();

  private final ValueModel items = ValueModel.create();

  public List getItems() {
    List list = (List) items.getValue();
    return list == null ? Collections.EMPTY_LIST : list;
  }

  public void setItems(List list) {
    items.setValue(list == null ? null : Collections.unmodifiableList(Collections15.arrayList(list)));
  }

  public void addListener(Lifespan life, Refreshable listener) {
    items.addChangeListener(life, listener);
  }
}
