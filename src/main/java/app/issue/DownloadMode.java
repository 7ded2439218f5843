package app.issue;

/**
 * How much of an issue a download brings: FULL takes the details too.
 */
public enum DownloadMode {
  FULL
}
