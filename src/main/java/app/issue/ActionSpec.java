package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Actions that a view offers by default: the actions that the program registers under the ids.
 */
public class ActionSpec {
  private final String[] ids;

  public ActionSpec(String[] ids) {
    this.ids = (String[]) ids.clone();
  }

  public List getActions() {
    List actions = Collections15.arrayList(ids.length);
    for (int i = 0; i < ids.length; i++)
      actions.add(new ActionRef(ids[i]));
    return actions;
  }
}
