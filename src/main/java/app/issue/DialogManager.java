package app.issue;

import java.awt.Component;
import java.util.Map;

import org.almworks.util.TypedKey;

/**
 * Makes the dialogs of the actions run from one window. Actions find it in their context under
 * KEY; the dialogs it makes see the same sources as the action.
 */
public class DialogManager {
  public static final TypedKey KEY = TypedKey.create("dialogManager", DialogManager.class);

  private final Component owner;
  private final Map sources;

  public DialogManager(Component owner, Map sources) {
    this.owner = owner;
    this.sources = sources;
  }

  public ActionDialog newDialog(String id) {
    return new ActionDialog(owner, id, sources);
  }

  public DetachDialog createDialog(String id) {
    return new DetachDialog(owner, id, sources);
  }
}
