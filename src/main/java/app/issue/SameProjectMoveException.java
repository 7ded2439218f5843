/*
 * Upload error of type INVALID_DATA that keeps the target project id and puts it in both the log
 * message and the displayed message.
 */
package app.issue;

public class SameProjectMoveException extends UploadException {
  private final Integer targetProjectId;

  public SameProjectMoveException(Integer targetProjectId) {
    super("cannot move to the same project " + targetProjectId, "Cannot Move to the Same Project", "Cannot Move to the Same Project<br><br>Project ID: " + targetProjectId, UploadError.INVALID_DATA);
    this.targetProjectId = targetProjectId;
  }

  public Integer getTargetProjectId() {
    return targetProjectId;
  }
}
