package app.issue;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the links tree: the root, a group of links, or one link. Its user object is the pair
 * of the node's value and the node itself.
 */
public class LinkTreeNode extends DefaultMutableTreeNode {
  protected LinkTreeNode(Object userObject) {
    super(userObject);
  }

  public static LinkTreeNode create(Object userObject) {
    return new LinkTreeNode(userObject);
  }

  public LinkTreeNode getChild(int index) {
    return (LinkTreeNode) getChildAt(index);
  }

  /**
   * The node's value as text, as the tree's search by typed text reads it; the pair itself would
   * name the node again.
   */
  public String toString() {
    Object pair = getUserObject();
    return pair instanceof Pair ? String.valueOf(((Pair) pair).getFirst()) : super.toString();
  }
}
