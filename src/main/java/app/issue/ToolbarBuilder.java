package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Lists the entries of a toolbar in order: actions named by their registered id, and action
 * objects. Large toolbars show text beside the icons, small ones icons alone.
 */
class ToolbarBuilder {
  private final boolean large;
  private final List entries = Collections15.arrayList();

  private ToolbarBuilder(boolean large) {
    this.large = large;
  }

  public static ToolbarBuilder createLarge() {
    return new ToolbarBuilder(true);
  }

  public static ToolbarBuilder createSmall() {
    return new ToolbarBuilder(false);
  }

  /**
   * Adds the action registered under the id; it is looked up when the toolbar is shown.
   */
  public void addAction(String actionId) {
    entries.add(actionId);
  }

  public void add(Object action) {
    entries.add(action);
  }

  public boolean isLarge() {
    return large;
  }

  /**
   * The entries in the order they were added: action ids as strings, and action objects.
   */
  public List getEntries() {
    return Collections.unmodifiableList(entries);
  }
}
