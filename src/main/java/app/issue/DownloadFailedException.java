package app.issue;

/**
 * Tells the updating side of a sync job that the download failed.
 */
class DownloadFailedException extends Exception {
}
