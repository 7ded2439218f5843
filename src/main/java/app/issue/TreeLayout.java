package app.issue;

/**
 * One way to lay out a tree of links, such as one link direction, as the tree's menu offers it.
 */
public interface TreeLayout {
}
