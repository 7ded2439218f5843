package app.issue;

/**
 * Work that BackgroundExecutor.schedule runs on a background thread.
 */
public interface BackgroundJob {
  void fetchTooltip();
}
