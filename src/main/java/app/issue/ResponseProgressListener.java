package app.issue;

/**
 * Hears how far the reading of a server response has come.
 */
interface ResponseProgressListener {
  /**
   * Called as the response text grows; stats holds what has been read so far.
   */
  void updateProgress(StringBuilder stats);

  /**
   * The response's full size, once the server tells it.
   */
  void setTotalBytes(long totalBytes);
}
