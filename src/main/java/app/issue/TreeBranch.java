package app.issue;

/**
 * Stand-in for a branch of the host program's navigation tree, which is not rebuilt here: a named
 * kind of node whose contents the branch fills while a node is attached.
 */
public abstract class TreeBranch {
  private final String name;

  protected TreeBranch(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract void onAttach(TreeNode node);

  public abstract void onDetach(TreeNode node);

  /**
   * The contents of the node, where the branch puts what it shows.
   */
  protected TreeNode childrenOf(TreeNode node) {
    return node;
  }

  /**
   * Where the loading into the view, one of this branch's nodes, is shown.
   */
  public TreeNode getLoadingDisplay(LoadingView view) {
    return (TreeNode) view;
  }
}
