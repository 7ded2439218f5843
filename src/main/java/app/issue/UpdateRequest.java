/*
 * Background task for the UPDATE_ISSUE SOAP method that carries the ChangeTracker to apply and a
 * forced flag; releaseContext reports that flag.
 */
package app.issue;

public class UpdateRequest extends BackgroundTask2 {
  private final ChangeTracker update;
  private final boolean forced;

  public UpdateRequest(ContextProviderSet contextProviders, ChangeTracker update, ProgressSink changes,
    ContentSource content, boolean forced)
  {
    super(SoapMethod.UPDATE_ISSUE, contextProviders, changes, content);
    this.update = update;
    this.forced = forced;
  }

  public ChangeTracker getUpdate() {
    return update;
  }

  @Override
  public String toString() {
    return "update(" + update + ")";
  }

  public boolean releaseContext() {
    return forced;
  }

}
