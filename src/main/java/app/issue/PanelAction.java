package app.issue;

import javax.swing.JOptionPane;

/**
 * Shows an information panel of one class for the connection of the selected issue; it is enabled
 * as the action it belongs to is.
 */
public class PanelAction extends BaseIssueAction {
  private final BaseIssueAction owner;
  private final Class panelClass;

  PanelAction(BaseIssueAction owner, Class panelClass) {
    super("Information");
    this.owner = owner;
    this.panelClass = panelClass;
    watchRole(CreateRequest.KEY);
  }

  protected void updateState(PresentationContext context) {
    owner.update(context);
  }

  protected void execute(ActionContext context) {
    CreateRequest request = (CreateRequest) context.getSourceObject(CreateRequest.KEY);
    IssueSource source = (IssueSource) ActionException.cast(IssueSource.class, request.getConnection());
    InfoPanel panel;
    try {
      panel = (InfoPanel) panelClass.getConstructor(JiraContext.class).newInstance(source.getConnection());
    } catch (ReflectiveOperationException e) {
      throw new ActionException();
    }
    JOptionPane.showMessageDialog(context.getComponent(), panel.getPanel(), "Information", JOptionPane.INFORMATION_MESSAGE);
  }
}
