/*
 * Tree branch titled "Sub-Tasks". While attached to a node, it gives the node a ReloadingLoader
 * that listens to the loader, and inserts the loader's model among the node's children. The
 * collector is stored on the node under COLLECTOR_KEY so onDetach can find it, release it and
 * unregister it.
 */
package app.issue;

import org.almworks.util.TypedKey;

class SubTasksTree extends TreeBranch {
  private static final TypedKey COLLECTOR_KEY = TypedKey.create("delegatingCollector");
  private final SubtaskLoader loader;
  final IssueSource source;
  final Factory factory;
  final StoreChangeNotifier changeNotifier = new StoreChangeNotifier(this);

  public SubTasksTree(SubtaskLoader loader, IssueSource source, Factory factory) {
    super("Sub-Tasks");
    this.loader = loader;
    this.source = source;
    this.factory = factory;
  }

  @Override
  public void onAttach(TreeNode node) {
    ReloadingLoader collector = new ReloadingLoader(this, node);
    node.putData(COLLECTOR_KEY, collector);
    loader.addListener(collector);
    childrenOf(node).insert(loader.getModel(collector), 0.10000000149011612);
  }

  @Override
  public void onDetach(TreeNode node) {
    ReloadingLoader collector = (ReloadingLoader) node.getData(COLLECTOR_KEY);
    // Null when the node was never attached or is already detached, so a second detach does
    // nothing.
    if (collector != null) {
      node.putData(COLLECTOR_KEY, null);
      collector.release();
      loader.removeListener(collector);
    }
  }
}
