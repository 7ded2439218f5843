/*
 * Stores and replays a recorded edit for an item. Three keys hold an applied action id, the list
 * of affected fields and a move flag; copyActionState carries them across, and isSameState
 * compares them together with the stored bytes. apply builds an operation from these keys: a
 * Counter when an action id is set, otherwise an EmptyDocument when the move flag is set. It fills
 * the operation's model from the current history values of the listed fields, registers the
 * model's affected fields as artifacts, then writes it through EditStepCodec. markApplied,
 * setFieldList and markMove set the keys beforehand.
 */
package app.issue;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class EditHistoryAction extends ItemModelBase implements EditApplier {
  private final FieldBinding services;
  private final TypedKey appliedActionKey = TypedKey.create("appliedActionId");
  private final TypedKey fieldListKey = TypedKey.create("fieldList");
  private final TypedKey actionMoveKey = TypedKey.create("actionMove");

  public EditHistoryAction(FieldBinding services) {
    super("editHistory",
      "editHistory",
      DisplayNames.fixed(""),
      ExportPolicy.NEVER,
      MergePolicy.NONE,
      null,
      createHistoryStorage(services),
      null,
      null,
      DataPromotion.NONE,
      null);
    this.services = services;
  }

  /**
   * The history storage is a binary field built from the binding's field config, and isSameState
   * compares its bytes.
   */
  private static AbstractBinaryField createHistoryStorage(FieldBinding services) {
    BinaryField pureData = new BinaryField(services.getFieldConfig());
    return pureData;
  }

  @Override
  public void copyActionState(SessionContext source, ObservableHandle target) {
    super.copyActionState(source, target);
    target.putValue(appliedActionKey, source.getValue(appliedActionKey));
    target.putValue(fieldListKey, source.getValue(fieldListKey));
    target.putValue(actionMoveKey, source.getValue(actionMoveKey));
  }

  public boolean isSameState(ObservableHandle stateHandle, SessionContext actionContext) {
    byte[] currentData = (byte[]) getStoredValue(stateHandle);
    byte[] newData = (byte[]) getNewValue(actionContext);
    // A null on exactly one side counts as a change. When both sides are null, the byte check is
    // skipped and only the three keys decide.
    if (currentData == null && newData != null || currentData != null && newData == null)
      return false;
    // Byte arrays are compared by content, not by identity.
    if (currentData != null && !Arrays.equals(currentData, newData))
      return false;
    if (!Util.equals(stateHandle.getValue(appliedActionKey), actionContext.getValue(appliedActionKey)))
      return false;
    if (!Util.equals(stateHandle.getValue(fieldListKey), actionContext.getValue(fieldListKey)))
      return false;
    if (!Util.equals(stateHandle.getValue(actionMoveKey), actionContext.getValue(actionMoveKey)))
      return false;
    return true;
  }

  public void apply(EditContext context) {
    ModelHolder operation = createOperation(context);
    // When there is no field list, or neither an action id nor a set move flag, no operation is
    // built and nothing is written.
    if (operation != null)
      applyOperation(context, operation);
  }

  private void applyOperation(EditContext context, ModelHolder operation) {
    List artifactList = operation.getModel().getAffectedFields();
    if (artifactList != null) {
      for (Iterator it = artifactList.iterator(); it.hasNext();) {
        String artifact = (String) it.next();
        context.addArtifact(artifact);
      }
    }
    EditStepCodec.applyEdit(context.getWriter(), services, operation);
  }

  private ModelHolder createOperation(EditContext context) {
    ModelHolder operation = null;
    List fieldList = (List) context.getValue(fieldListKey);
    // Without a field list nothing is built, even when an action id is set.
    if (fieldList != null) {
      Integer actionId = (Integer) context.getValue(appliedActionKey);
      if (actionId != null) {
        operation = new Counter(actionId.intValue());
      } else {
        Boolean move = (Boolean) context.getValue(actionMoveKey);
        if (move != null && move.booleanValue())
          operation = new EmptyDocument();
      }
      if (operation != null) {
        Connection provider = context.getConnection();
        // Field values are copied into the model only when the connection is an IssueSource;
        // otherwise the bare operation is still applied.
        if (provider instanceof IssueSource) {
          ArtifactValue av = context.getWriter().getHistory().getCurrent();
          IssueSource source = (IssueSource) provider;
          IssueFieldContext ctx = source.getFieldContext();
          Map values = Collections15.hashMap();
          for (Iterator it = fieldList.iterator(); it.hasNext();) {
            Object field = it.next();
            // Each listed field maps to a Bindings of its current value, or to an explicit null
            // when the history holds none for it.
            values.put(field, av.get(field) == null ? null : new Bindings(av.get(field)));
          }
          try {
            ctx.fieldBindings.applyFields(operation.getModel(), values, av);
          } catch (UploadException e) {
            Log.error(e);
            throw new Failure(e.getMessage());
          }
        }
      }
    }
    return operation;
  }

  public void markApplied(ObservableHandle history, int actionId) {
    Integer prevId = (Integer) history.getValue(appliedActionKey);
    // One applied action is allowed per history. A second call trips the assertion when assertions
    // are enabled, and otherwise overwrites the id.
    assert prevId == null : "action " + prevId + " is already applied";
    history.putValue(appliedActionKey, actionId);
  }

  public void setFieldList(ObservableHandle history, List artifacts) {
    List list = (List) history.getValue(fieldListKey);
    // When assertions are off, a second call replaces the earlier list.
    assert list == null;
    history.putValue(fieldListKey, artifacts);
  }

  public void markMove(ObservableHandle history) {
    // Only the flag is set here; createOperation uses it only when no action id is stored.
    history.putValue(actionMoveKey, Boolean.TRUE);
  }
}
