package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * The tree of a field's options under a hidden root: each option that has a parent option is put
 * under the parent's node, the others under the root; the children of a node are in the given
 * order. It finds the node of an option.
 */
class TreeModelBuilder implements ItemMapper {
  private final FieldListModel values;
  private final FieldSetSource convertor;
  private final Comparator order;
  private final ElementNode root = new ElementNode(null);
  private final Map nodes = Collections15.hashMap();

  private TreeModelBuilder(FieldListModel values, FieldSetSource convertor, Comparator order) {
    this.values = values;
    this.convertor = convertor;
    this.order = order;
  }

  /**
   * The convertor turns each value of the list into the option that it shows.
   */
  public static TreeModelBuilder create(FieldListModel values, FieldSetSource convertor, Comparator order) {
    TreeModelBuilder builder = new TreeModelBuilder(values, convertor, order);
    builder.rebuild();
    return builder;
  }

  /**
   * The tree is built anew on each change of the values while the lifespan lasts.
   */
  public void attach(Lifespan life) {
    values.addChangeListener(life, new Refreshable() {
      public void refresh() {
        rebuild();
      }
    });
  }

  public TreeNode getRoot() {
    return root;
  }

  public synchronized SyncItem map(NestedItem item) {
    return (SyncItem) nodes.get(item);
  }

  private synchronized void rebuild() {
    root.removeAllChildren();
    nodes.clear();
    for (Iterator ii = values.getValues().iterator(); ii.hasNext();)
      nodeOf(convertor.convert(ii.next()));
    sort(root);
  }

  private ElementNode nodeOf(Object option) {
    ElementNode node = (ElementNode) nodes.get(option);
    if (node != null)
      return node;
    node = new ElementNode(option);
    nodes.put(option, node);
    NestedItem parent = option instanceof NestedItem ? ((NestedItem) option).getParent() : null;
    (parent == null ? root : nodeOf(parent)).add(node);
    return node;
  }

  private void sort(DefaultMutableTreeNode node) {
    List children = Collections15.arrayList();
    for (Enumeration e = node.children(); e.hasMoreElements();)
      children.add(e.nextElement());
    Collections.sort(children, new Comparator() {
      public int compare(Object a, Object b) {
        return order.compare(((DefaultMutableTreeNode) a).getUserObject(), ((DefaultMutableTreeNode) b).getUserObject());
      }
    });
    node.removeAllChildren();
    for (Iterator ii = children.iterator(); ii.hasNext();) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) ii.next();
      node.add(child);
      sort(child);
    }
  }
}
