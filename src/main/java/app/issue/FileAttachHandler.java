package app.issue;

import java.io.File;

/**
 * Takes a screenshot and attaches its file to the issue edited where the action is run.
 */
public abstract class FileAttachHandler extends BaseIssueAction {
  protected FileAttachHandler() {
    super("Attach Screenshot\u2026", IssueIcons.SCREENSHOT);
    watchRole(EditorHost.ROLE);
  }

  protected void execute(ActionContext context) {
    final EditorHost host = (EditorHost) context.getSourceObject(EditorHost.ROLE);
    ScreenshotCapture.start(context, new ActionHandler<File, String>() {
      public void handle(File file, String name) {
        // the screenshot comes without a comment: a blank new comment is not written
        attachFile(host.getHandle(), file, host, "");
      }
    });
  }

  protected abstract void attachFile(ObservableHandle handle, File file, EditorHost host, String exceptionTitle);
}
