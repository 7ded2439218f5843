/*
 * Runnable that initialises the UI setup, builds a worklog form on the default link source and
 * shows its content panel in a window.
 */
package app.issue;

import com.almworks.jira.provider.gui.worklog.WorklogForm;

public final class WorklogFormLauncher implements Runnable {
  @Override
  public void run() {
    UiSetup.init();
    final WorklogForm form = new WorklogForm(LinkSource.DEFAULT);
    WindowLauncher.show(WorklogForm.getContentPanel(form));
  }
}
