/*
 * Lists the connection's login settings, titled with its name through TitleFormatter.
 */
package app.issue;

import java.util.List;

class TitledListSource extends ListSource {
  final JiraConnection2 owner;

  TitledListSource(JiraConnection2 jiraConnection2) {
    super(jiraConnection2);
    owner = jiraConnection2;
  }

  protected List getItems() {
    return owner.loginSettings.getList();
  }

  protected String getTitle() {
    return TitleFormatter.format(owner.getName());
  }
}
