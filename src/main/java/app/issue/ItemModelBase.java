package app.issue;

import org.almworks.util.TypedKey;

/**
 * A model of one value of an edited issue: the value is stored in a handle and staged for an edit
 * in a session context, both under the model's key.
 */
public abstract class ItemModelBase {
  private final TypedKey myValueKey;

  /**
   * Only the id is kept: it names the key of the value. The other parts are not read here.
   */
  protected ItemModelBase(String id, String name, DisplayNames displayNames, ExportPolicy exportPolicy,
    MergePolicy mergePolicy, Object type, AbstractBinaryField storage, Object editor, Object renderer,
    DataPromotion promotion, Object comparator)
  {
    myValueKey = TypedKey.create(id);
  }

  /**
   * Copies the action's value from the context into the handle.
   */
  public void copyActionState(SessionContext source, ObservableHandle target) {
    target.putValue(myValueKey, source.getValue(myValueKey));
  }

  protected Object getStoredValue(ObservableHandle handle) {
    return handle.getValue(myValueKey);
  }

  protected Object getNewValue(SessionContext context) {
    return context.getValue(myValueKey);
  }
}
