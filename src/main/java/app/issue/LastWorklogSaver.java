/*
 * Document listener that, on each change, writes the worklog field's trimmed text to the link
 * store under the key "lastWorklog".
 */
package app.issue;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

import javax.swing.event.DocumentEvent;

public class LastWorklogSaver extends DocumentChangeListener {
  final LinkSource store;
  final WorklogForm form;

  public LastWorklogSaver(WorklogForm form, LinkSource store) {
    this.form = form;
    this.store = store;
  }

  protected void onChange(DocumentEvent e) {
    store.setString("lastWorklog", WorklogForm.getWorklogField(form).getText().trim());
  }
}
