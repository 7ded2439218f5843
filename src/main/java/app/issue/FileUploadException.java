package app.issue;

/**
 * A file that could not be copied into the upload folder.
 */
public class FileUploadException extends Exception {
  public FileUploadException(String message, Throwable cause) {
    super(message, cause);
  }
}
