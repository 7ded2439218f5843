package app.issue;

/**
 * A node of the host program's navigation tree, handed in by the host: a connection's node or a
 * group of nodes.
 */
public interface GroupNode {
  /**
   * The connection the node belongs to, or null for a node that only groups others.
   */
  Connection getSource();

  /**
   * The issues the node selects; null when it selects none and create is false.
   */
  Selection getSelection(boolean create);

  /**
   * The node's children, or null when it has none.
   */
  ChildGroup getChildren();
}
