package app.issue;

/**
 * Uploads the local changes of a set of issues to the server.
 */
interface Uploader {
  void upload();
}
