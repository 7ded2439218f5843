package app.issue;

/**
 * A loader that the sub-task tree attaches its nodes' views to: each view listens while its node
 * is attached, and the node shows what the loader has loaded for it.
 */
public interface SubtaskLoader extends Loader {
  /**
   * Starts loading into the view.
   */
  void addListener(LoadingView view);

  void removeListener(LoadingView view);

  /**
   * What has been loaded into the view so far.
   */
  LoadedData getModel(LoadingView view);
}
