/*
 * Action that OutboundLinksPanel.validate re-checks whenever the panel's targets text or source
 * field model changes; executing it does nothing.
 */
package app.issue;

final class DocumentTask extends BaseIssueAction {
  final OutboundLinksPanel owner;

  DocumentTask(String descriptorText, OutboundLinksPanel owner) {
    super(descriptorText);
    this.owner = owner;
  }

  protected void updateState(PresentationContext action) {
    action.watch(owner.targetsArea.getDocument());
    action.watch((ValueModel)owner.sourceField.getModel());
    OutboundLinksPanel.validate(action, owner);
  }

  protected void execute(ActionContext context) { }
}
