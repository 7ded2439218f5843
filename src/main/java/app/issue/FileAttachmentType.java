/*
 * Control runs in one order: files are chosen first, and only then are the dialog, the form and
 * the task built. The form is made from the dialog's stored settings and marked with the editor
 * host. The task is made from that form and the host's handle. The dialog's button runs the task
 * and then closes the modal dialog.
 */
package app.issue;

import java.io.File;

import org.almworks.util.detach.Detach;

/**
 * Attaches files to the issue edited where the action is run: the user chooses the files, then
 * fills the form that createAttachment gives (a comment, for instance), and its button runs the
 * task that createAttachmentAction gives.
 */
public abstract class FileAttachmentType extends BaseIssueAction {
  private final boolean multiple;
  private final int maxSize;

  protected FileAttachmentType(boolean multiple, int maxSize) {
    super("Attach Files\u2026", IssueIcons.ATTACH);
    this.multiple = multiple;
    this.maxSize = maxSize;
    watchRole(EditorHost.ROLE);
  }

  protected void execute(ActionContext context) {
    EditorHost host = (EditorHost) context.getSourceObject(EditorHost.ROLE);
    Issue issue = ActionException.cast(Issue.class, context.getSourceObject(CreateRequest.KEY));
    File[] files = FileChooser.chooseFiles(context.getComponent(), ChooserKind.ATTACHMENTS, multiple, maxSize);
    // chooseFiles gives null when the user cancels or every file was too large, so no dialog is
    // opened then.
    if (files == null || files.length == 0)
      return;
    final ActionDialog dialog = ((DialogManager) context.getSourceObject(DialogManager.KEY)).newDialog("attachFiles");
    final Form form = createAttachment(dialog.getSettings("form"), files, issue);
    // Puts the editor host on the form's component so the form's code can find the edited issue's
    // editor.
    form.getContent().putClientProperty(EditorHost.ROLE, host);
    final AbstractTask task = createAttachmentAction(form, host.getHandle());
    dialog.setTitle("Attach Files");
    dialog.setContent(form.getContent());
    // When the dialog detaches its decorator, the form is disposed.
    dialog.setDecorator(new Detach() {
      protected void doDetach() {
        form.dispose();
      }
    });
    // The button is named after the task; the dialog closes only after the task has run.
    dialog.setOperation(new BaseIssueAction(task.getName()) {
      protected void execute(ActionContext context) {
        task.perform(context);
        dialog.close();
      }
    });
    dialog.setModal(true);
    dialog.pack();
    dialog.show();
  }

  protected abstract Form createAttachment(LinkSource settings, File[] files, Issue issue);

  protected abstract AbstractTask createAttachmentAction(Form form, ObservableHandle ready);
}
