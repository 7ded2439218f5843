package app.issue;

/**
 * A node of the host program's navigation tree that carries a value, such as the query or the
 * item it shows.
 */
public interface FilterNode extends GroupNode {
  Object getValue();
}
