/*
 * Background task that uploads a list of files to one issue key. closeSafely sets a cancelled
 * flag, after which shouldContinue returns false. collectItems marks the task finished for
 * isFinished. Once set, neither flag is ever reset.
 */
package app.issue;

import java.util.List;

/**
 * Background task that uploads attachments.
 */
public class UploadAttachmentsTask extends BackgroundTask2 {
  private final String key;
  private final List files;
  private boolean cancelled;
  private boolean finished;

  public UploadAttachmentsTask(String key, List files, ContextProviderSet set, ContentSource log) {
    super(SoapMethod.UPLOAD_ATTACHMENTS, set, log);
    this.key = key;
    this.files = files;
  }

  public String getKey() {
    return key;
  }

  public List releaseContext() {
    return files;
  }

  public void closeSafely() {
    cancelled = true;
  }

  @Override
  protected boolean shouldContinue() {
    return !cancelled;
  }

  public void collectItems() {
    finished = true;
  }

  public boolean isFinished() {
    return finished;
  }
}
