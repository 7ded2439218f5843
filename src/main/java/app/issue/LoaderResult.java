package app.issue;

/**
 * The outcome of a load: the loaded value, or null when nothing was loaded.
 */
public class LoaderResult {
  private final Object result;

  public LoaderResult(Object result) {
    this.result = result;
  }

  public Object getResult() {
    return result;
  }
}
