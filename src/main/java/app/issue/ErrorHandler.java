/*
 * Load callback used during issue upload that reacts to two events. An interruption marks the
 * uploader INTERRUPTED and is rethrown unchecked. An authentication error is written to the
 * uploader's progress panel, which is then marked done. Result, item and context notifications are
 * ignored.
 */
package app.issue;

import java.util.Date;
import java.util.List;

import org.almworks.util.RuntimeInterruptedException;

/**
 * Callback that reports upload failures.
 */
class ErrorHandler implements LoadCallback2 {
  final IssueUploader owner;

  ErrorHandler(IssueUploader uploader) {
    owner = uploader;
  }

  @Override
  public void onInterrupted(InterruptedException e) {
    owner.setState(UploadState.INTERRUPTED);
    // The state is recorded before the throw, because the throw ends the method and stops the
    // caller.
    throw new RuntimeInterruptedException(e);
  }

  @Override
  public void onError(AuthException error) {
    String message = "Can't upload issues (" + error.getMessage() + ")";
    Progress panel = owner.getProgress();
    panel.addError(message);
    panel.setDone();
  }

  @Override
  public void onResult(boolean added, Date time, int hits, String queryId) {
  }

  @Override
  public void onItems(UpdateResult search, List list) {
    // ignore
  }

  @Override
  public void onContext(IssueBuilder context) {
    // ignore
  }

}
