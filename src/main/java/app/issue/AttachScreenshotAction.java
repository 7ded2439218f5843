/*
 * A dialog action titled "Attach Screenshot" that starts a screenshot capture and hands its result
 * to a file-drop handler.
 */
package app.issue;

class AttachScreenshotAction extends BaseDialogAction {
  AttachScreenshotAction() {
    super("Attach Screenshot", IssueIcons.SCREENSHOT);
  }

  protected void execute(ActionContext context, Context currentState, FilterOperator dialog)
  {
    ScreenshotCapture.start(context, new FileDropHandler(this, currentState, dialog));
  }
}
