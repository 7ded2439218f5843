package app.issue;

/**
 * Where a composite task runs: the view its loaders load into, and the progress it reports.
 */
public class ProgressContext {
  private final LoadingView view;
  private final Progress progress;

  public ProgressContext(LoadingView view, Progress progress) {
    this.view = view;
    this.progress = progress;
  }

  public LoadingView getView() {
    return view;
  }

  public Progress getProgress() {
    return progress;
  }
}
