/*
 * Exposes the item descriptors held in a tree as data for the single key ItemDescriptor.LOG; the
 * methods that take a key return null or false, or do nothing, for any other key. getItems walks
 * the tree depth-first from its roots, and attach forwards model changes to the callback for the
 * given lifespan.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

class TreeItemProvider implements DataProvider {
  private final ItemTree tree;

  public TreeItemProvider(ItemTree tree) {
    this.tree = tree;
  }

  public List getItems(TypedKey key) {
    if (key != ItemDescriptor.LOG)
      return null;
    List topNodes = tree.getModel().getRoots();
    List items = Collections15.arrayList();
    for (Iterator iterator = topNodes.iterator(); iterator.hasNext();) {
      ComponentPair pair = (ComponentPair) iterator.next();
      collectItems(pair, items);
    }
    return items;
  }

  private void collectItems(ComponentPair pair, List items) {
    if (pair == null)
      return;
    Object data = pair.getFirst();
    if (data == null)
      return;
    // A pair whose data is an ItemDescriptor is added and its children are not visited; for any
    // other data the node's children are walked in order.
    if (data instanceof ItemDescriptor) {
      items.add((ItemDescriptor) data);
    } else {
      TreeNodeWrapper node = (TreeNodeWrapper) pair.getSecond();
      for (int i = 0; i < node.getChildCount(); i++) {
        ComponentPair value = (ComponentPair) node.getChild(i).getData();
        if (value != null)
          collectItems(value, items);
      }
    }
  }

  public boolean supports(TypedKey key) {
    return key == ItemDescriptor.LOG;
  }

  public void attach(Lifespan life, TypedKey key, Refreshable callback) {
    if (key == ItemDescriptor.LOG)
      tree.getModel().addChangeListener(life, callback);
  }

  public JComponent getComponent(TypedKey key) {
    return key != ItemDescriptor.LOG ? null : tree;
  }

  public Collection getKeys() {
    return Collections.singleton(ItemDescriptor.LOG);
  }
}
