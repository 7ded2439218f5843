package app.issue;

import java.io.File;
import java.util.Arrays;

class AttachFilesAction extends BaseDialogAction {
  AttachFilesAction() {
    super("Attach Files", Icons.ATTACH);
  }

  protected void execute(ActionContext context, ItemDialog dialog, EditContent component) {
    // A null result from the chooser attaches nothing.
    File[] files = FileChooser.chooseFiles(context.getComponent(), ChooserKind.ATTACHMENTS, true, 50000000);
    if (files != null) Attachments.attachFiles(dialog.getItem(), component, Arrays.asList(files));
  }
}
