package app.issue;

import java.util.Iterator;
import java.util.Map;

/**
 * The edit model of one dialog on an issue: a handle loaded with the issue's current values.
 * Each change to the handle goes back to the issue and asks the dialog to update its operation;
 * a value saved into it goes to the edit of the issue that the dialog's window keeps
 * (Context.ROLE), which writes it into the issue's local version when committed.
 */
public class FormController {
  private final Issue issue;
  private Context edit;
  private final ObservableHandle handle = new ObservableHandle() {
    public void putValue(Object key, Object value) {
      super.putValue(key, value);
      if (edit != null)
        edit.getHandle().putValue(key, value);
    }
  };

  public FormController(Issue issue, final ActionDialog dialog) {
    this.issue = issue;
    final SessionContext values = issue.getSessionContext();
    if (values != null) {
      for (Iterator ii = values.entrySet().iterator(); ii.hasNext();) {
        Map.Entry e = (Map.Entry) ii.next();
        handle.putValue(e.getKey(), e.getValue());
      }
    }
    edit = (Context) dialog.getSource(Context.ROLE);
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
