/*
 * When the input is valid and the trimmed comment is not empty, it shows the comment as a message
 * and records the action's label with the silent flag.
 */
package app.issue;

import org.almworks.util.Util;

class SubmitHandler extends CommentVisibilityPanel {
  SubmitHandler(Context context, IssueFieldSet fields) {
    super(context, fields);
  }

  public void handleInput(boolean valid, String comment, boolean silent, ActionContext actionController) {
    comment = Util.NN(comment).trim();
    if (valid && comment.length() > 0) {
      showMessage(comment);
      String label = actionController.getLabel();
      ActionRecorder.record(label, silent);
    }
  }
}
