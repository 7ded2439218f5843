package app.issue;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of an option tree; its user object is the option it shows, which is also the item that
 * a pick of the node stands for.
 */
public class ElementNode extends DefaultMutableTreeNode implements SyncItem {
  public ElementNode(Object option) {
    super(option);
  }

  public Object getItem() {
    return getUserObject();
  }
}
