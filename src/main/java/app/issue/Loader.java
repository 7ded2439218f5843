package app.issue;

/**
 * Loads items into a loading view, such as the issues named by their keys, and gives what it has
 * loaded for that view.
 */
public interface Loader {
  void load(LoadingView view);

  /**
   * Stops loading into the view.
   */
  void unload(LoadingView view);

  LoadedData getData(LoadingView view);
}
