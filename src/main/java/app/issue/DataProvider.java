package app.issue;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

/**
 * Gives a view's data to the actions run on it, by key: the items under a key, the component that
 * shows them, and a callback on their changes.
 */
public interface DataProvider {
  /**
   * Null for a key that is not served.
   */
  List getItems(TypedKey key);

  boolean supports(TypedKey key);

  void attach(Lifespan life, TypedKey key, Refreshable callback);

  JComponent getComponent(TypedKey key);

  Collection getKeys();
}
