package app.issue;

import org.almworks.util.TypedKey;

/**
 * How the last details download ended; stored in the job's status under STATUS_KEY.
 */
public enum DownloadStatus {
  DONE,
  FAILED,
  INTERRUPTED;

  public static final TypedKey STATUS_KEY = TypedKey.create("downloadStatus");
}
