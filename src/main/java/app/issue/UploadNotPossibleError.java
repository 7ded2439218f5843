/*
 * Builds an upload error from a list of warning strings. The warnings are joined into a one-line
 * technical message and appended, one per line, to a details text after fixed recovery
 * instructions.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

public class UploadNotPossibleError extends UploadException {
  private UploadNotPossibleError(String technicalMessage, String userMessage, String details) {
    super(technicalMessage, userMessage, details, UploadError.GENERIC_UPDATE);
  }

  public static UploadNotPossibleError create(List actual) {
    // The list must be non-empty, and each element must be a String, or the cast below fails.
    assert actual != null && actual.size() > 0 : actual;
    StringBuilder message = new StringBuilder("upload not possible:");
    String userMessage = "Upload Not Possible";
    StringBuilder details = new StringBuilder(
      "Cannot upload changes. Please verify that the connection is fully initialized.\n" +
      "To recover from this error, please download all changes and retry upload.\n" +
      "If downloading changes does not solve the problem, please discard all changes on this issue, re-download it from the server and try again.\n\nDetails:");
    // For example, warnings "a" and "b" give the message "upload not possible: a; b;" and details
    // ending in "Details:\na\nb".
    for (Iterator ii = actual.iterator(); ii.hasNext();) {
      String warning = (String) ii.next();
      message.append(' ').append(warning).append(';');
      details.append('\n').append(warning);
    }
    return new UploadNotPossibleError(message.toString(), userMessage, details.toString());
  }
}
