package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * The values that a field offers in a form, as a list that can change; views that sort or filter
 * it are lists of the same kind.
 */
public class FieldListModel extends ValueList {
  public void addChangeListener(Lifespan life, Refreshable listener) {
    addListener(life, listener);
  }
}
