package app.issue;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

import java.util.Iterator;
import java.util.List;

/**
 * An action that opens a dialog on the issue of its context. updateState decides whether it is
 * enabled; running it builds the dialog with createDialog and shows it.
 */
public abstract class BaseAction extends BaseIssueAction {
  protected BaseAction(String name, Icon icon) {
    super(name, icon);
  }

  protected void execute(ActionContext context) {
    Issue issue = ActionException.cast(Issue.class, context.getSourceObject(CreateRequest.KEY));
    ActionDialog dialog = createDialog(context.getComponent(), issue, context);
    dialog.show();
  }

  /**
   * The dialog for the issue; ActionException when there is none.
   */
  protected ActionDialog createDialog(Component owner, Issue issue, ActionContext context) {
    throw new ActionException("no dialog");
  }

  /**
   * Each change of one of the documents notifies the controller's handle, so the dialog's
   * operation updates its state.
   */
  protected void bindForm(List documents, final FormController controller) {
    for (Iterator ii = documents.iterator(); ii.hasNext();) {
      ((Document) ii.next()).addDocumentListener(new DocumentChangeListener() {
        protected void onChange(DocumentEvent e) {
          controller.getHandle().notifyChanged(e.getDocument());
        }
      });
    }
  }
}
