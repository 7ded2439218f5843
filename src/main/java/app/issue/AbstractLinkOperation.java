/*
 * Runs an operation through an edit-history action. apply takes that action from an issue source's
 * field context and collects the fields of every field-editor clause in the query list. It then
 * sets the field list, registers the action on the handle and passes it to the subclass's
 * applyHistory. Sources that are not issue sources are ignored.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

public abstract class AbstractLinkOperation extends IssueOperation {
  protected void apply(Context context, List queries, Object param) {
    ObservableHandle handle = context.getHandle();
    ItemSource source = context.getSource();
    if (!(source instanceof IssueSource))
      return;
    EditHistoryAction editHistoryAction = ((IssueSource) source).getFieldContext().fieldBindings.editHistory;
    List fields = Collections15.arrayList();
    for (Iterator ii = queries.iterator(); ii.hasNext();) {
      QueryClause item = (QueryClause) ii.next();
      if (item instanceof FieldEditor)
        ((FieldEditor) item).collectFields(fields);
    }
    editHistoryAction.setFieldList(handle, fields);
    handle.register(editHistoryAction);
    applyHistory(editHistoryAction, handle, queries, param);
  }

  protected abstract void applyHistory(EditHistoryAction history, ObservableHandle handle, List deltas, Object param);
}
