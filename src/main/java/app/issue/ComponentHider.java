/*
 * Visitor that hides each component it visits; accept does not read the worklog form it holds.
 */
package app.issue;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

import java.awt.Component;

public class ComponentHider implements ComponentVisitor<Component> {
  final WorklogForm form;

  public ComponentHider(WorklogForm form) {
    this.form = form;
  }

  @Override
  public void accept(Component component) {
    component.setVisible(false);
  }
}
