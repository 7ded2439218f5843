package app.issue;

import java.util.Collection;

/**
 * The children of a navigation tree node.
 */
public interface ChildGroup extends GroupNode {
  /**
   * The child nodes that the filter accepts.
   */
  Collection resolve(AbstractFilter filter);
}
