package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The toolbar's workflow menu: it lists the workflow transitions that the workflow manager knows,
 * each enabled as its action is for the selection (one that its action hides, such as another
 * connection's, is left out), and runs the chosen one on the selection. While an upload holds a
 * selected issue (its lock), the transitions are disabled until the upload has written its result.
 */
class WorkflowActionsMenu extends BaseIssueAction {
  private final ConnectionRegistry workflow;

  public WorkflowActionsMenu(LinkSource settings, ConnectionRegistry workflow) {
    super("Workflow");
    setDefaultPresentation(ActionTextKey.DESCRIPTION, "Perform a workflow action on the selected issues");
    this.workflow = workflow;
    watchRole(CreateRequest.KEY);
  }

  protected void updateState(PresentationContext context) {
    ActionException.check(workflow.handlers.getSize() > 0);
  }

  protected void execute(final ActionContext context) {
    JPopupMenu menu = new JPopupMenu();
    boolean uploading = false;
    LinkService locks = (LinkService) context.getSourceObject(LinkService.ROLE);
    for (Iterator ii = context.getSourceCollection(CreateRequest.KEY).iterator(); ii.hasNext();)
      try {
        LinkActions.checkNotLocked(((Issue) ii.next()).getFieldValue(), locks, new TaskContext());
      } catch (ActionException e) {
        uploading = true;
      }
    for (Iterator ii = workflow.handlers.getItems().iterator(); ii.hasNext();) {
      final IssueAction action = (IssueAction) ii.next();
      PresentationContext presentation = new PresentationContext(context.getComponent(), context.getLabel(),
        context.getSources(), action.getDefaultPresentation());
      action.update(presentation);
      if (presentation.getPresentationProperty(ActionTextKey.VALIDATION) == ValidationResult.INVISIBLE)
        continue;
      JMenuItem item = new JMenuItem(String.valueOf(presentation.getPresentationProperty(ActionTextKey.NAME)));
      item.setEnabled(!uploading && presentation.getPresentationProperty(ActionTextKey.VALIDATION) != ValidationResult.DISABLED);
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          action.perform(context);
        }
      });
      menu.add(item);
    }
    if (context.getComponent() != null)
      menu.show(context.getComponent(), 0, context.getComponent().getHeight());
  }
}
