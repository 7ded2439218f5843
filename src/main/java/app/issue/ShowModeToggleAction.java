/*
 * Toggle action that switches the custom fields panel between two show modes, 0 for relevant
 * fields only and 1 for all fields. execute flips the mode, stores it in preferences under
 * cfShowMode, refreshes the panel and fires the change signal. updateState watches that signal, so
 * the button's name and tooltip are recomputed for the new mode.
 */
package app.issue;

import java.awt.Component;

import javax.swing.AbstractButton;

class ShowModeToggleAction extends BaseIssueAction {
  private final ChangeSignal actionPanel = new ChangeSignal();
  private final Refreshable refresher;
  final CustomFieldsPanel owner;

  public ShowModeToggleAction(CustomFieldsPanel owner, Refreshable refresher) {
    super(null, CustomFieldsPanel.sectionIcon);
    this.owner = owner;
    this.refresher = refresher;
  }

  protected void updateState(PresentationContext context) {
    context.watch(actionPanel);
    context.putPresentationProperty(ActionTextKey.NAME, CustomFieldsPanel.MODE_NAMES.get(owner.showMode));
    context.putPresentationProperty(ActionTextKey.TOOLTIP, label());
    Component component = context.getComponent();
    if (component instanceof AbstractButton) {
      AbstractButton button = (AbstractButton) component;
      button.setHorizontalTextPosition(2);
      button.setIconTextGap(6);
    }
  }

  protected void execute(ActionContext context) {
    owner.setShowMode(nextMode());
    owner.preferences.setInt("cfShowMode", owner.showMode);
    refresher.refresh();
    actionPanel.fireChanged();
  }

  private int nextMode() {
    // Any mode other than 0 switches back to 0.
    return owner.showMode == 0 ? 1 : 0;
  }

  private String label() {
    return owner.showMode == 0
      ? "Showing relevant custom fields only, click to show all"
      : "Showing all custom fields, click to show relevant only";
  }
}
