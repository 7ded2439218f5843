/*
 * Project filter step of the new connection wizard. The test command refreshes the page with the
 * syncer's current connection state. restoreSelection selects the projects whose ids the
 * connection settings list. saveSelection writes the checked ids back to the config as a
 * comma-separated projects value, or clears that value when projects are not filtered.
 */
package app.issue;

import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

class NewConnectionStep extends ProjectFilterStep {
  final JiraConnection2 context;

  NewConnectionStep(JiraConnection2 context) {
    super(context);
    this.context = context;
  }

  @Override
  public void onCommand(String propertyName) {
    if ("wizard.newConnection.test".equals(propertyName)) {
      refreshConnectionState();
    }
    // The test command is still passed on to the base step after the refresh.
    super.onCommand(propertyName);
  }

  private void refreshConnectionState() {
    getPage().update(context.syncer.getCurrent(), true);
  }

  protected void restoreSelection() {
    Set allowedKeys = new ConnectionSettings(context.settings).getProjectKeys();
    // A null key set leaves the current selection as it is.
    if (allowedKeys != null)
      selectMatchingProjects(allowedKeys);
  }

  private void selectMatchingProjects(Set allowedKeys) {
    List matching = Collections15.arrayList();
    for (Object obj : getProjectOptions()) {
      NamedOption o = (NamedOption)obj;
      // Options are matched by the string form of their id, so id 10010 matches the key "10010".
      if (allowedKeys.contains(String.valueOf(o.getId())))
        matching.add(o);
    }
    getPage().getProjectList().setSelectedValues(matching);
  }

  protected void saveSelection() {
    if (isFilteringProjects())
      context.config.setString("projects", String.join(",", OptionIdConvertor.INSTANCE.collectList(getCheckedOptions())));
    else
      context.config.setString("projects", null);
  }

  public List getSelectedProjects() {
    // Without project filtering, this returns an empty list rather than every project.
    return isFilteringProjects() ? OptionValueConvertor.INSTANCE.collectList(getCheckedOptions()) : Collections15.emptyList();
  }

}
