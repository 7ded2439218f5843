package app.issue;

/**
 * Options of a linked-issue download; the default instance asks for nothing beyond the issue.
 */
public class DownloadOptions {
}
