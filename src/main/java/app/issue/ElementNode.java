package app.issue;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of an option tree; its user object is the option it shows.
 */
public class ElementNode extends DefaultMutableTreeNode {
  public ElementNode(Object option) {
    super(option);
  }
}
