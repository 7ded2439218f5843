/*
 * Asks FileChooser for attachment files from the action's component and, unless it returns null,
 * attaches the whole list to the dialog's handle through the given field.
 */
package app.issue;

import java.io.File;
import java.util.Arrays;

class AttachFilesAction extends BaseDialogAction {
  AttachFilesAction() {
    super("Attach Files", IssueIcons.ATTACH);
  }

  protected void execute(ActionContext context, Context dialog, FilterOperator component) {
    File[] files = FileChooser.chooseFiles(context.getComponent(), ChooserKind.ATTACHMENTS, true, 50000000);
    if (files != null) Attachment2.attachFiles(dialog.getHandle(), component, Arrays.asList(files));
  }
}
