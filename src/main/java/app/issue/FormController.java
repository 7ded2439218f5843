package app.issue;

import java.util.Iterator;
import java.util.Map;

/**
 * The edit model of one dialog on an issue: a handle loaded with the issue's current values.
 * Each change to the handle goes back to the issue and asks the dialog to update its operation.
 */
public class FormController {
  private final Issue issue;
  private final ObservableHandle handle = new ObservableHandle();

  public FormController(Issue issue, final ActionDialog dialog) {
    this.issue = issue;
    final SessionContext values = issue.getSessionContext();
    if (values != null) {
      for (Iterator ii = values.entrySet().iterator(); ii.hasNext();) {
        Map.Entry e = (Map.Entry) ii.next();
        handle.putValue(e.getKey(), e.getValue());
      }
    }
    // Values saved into the handle go back to the issue's values under the keys loaded above.
    handle.addListener(dialog.getLifespan(), new Refreshable() {
      public void refresh() {
        if (values != null) {
          for (Iterator ii = values.keySet().iterator(); ii.hasNext();) {
            Object key = ii.next();
            values.put(key, handle.getValue(key));
          }
        }
        dialog.updateOperation();
      }
    });
  }

  public Issue getIssue() {
    return issue;
  }

  public ObservableHandle getHandle() {
    return handle;
  }
}
