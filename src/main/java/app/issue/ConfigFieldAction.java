/*
 * Action whose execute does nothing. It is enabled only while the watched selection model has a
 * selected item, and watching the model lets the state follow selection changes.
 */
package app.issue;

class ConfigFieldAction extends BaseIssueAction {
  final SelectionModel field;
  final InboundLinkAction owner;

  ConfigFieldAction(InboundLinkAction owner, String name, SelectionModel field) {
    super(name);
    this.owner = owner;
    this.field = field;
  }

  protected void execute(ActionContext context) {
  }

  protected void updateState(PresentationContext context) {
    context.watch(this.field);
    context.setEnabled(this.field.getSelectedItem() != null);
  }
}
