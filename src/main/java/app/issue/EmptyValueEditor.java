/*
 * Clause editor that, after the parent applies its empty value, also clears a second filter
 * operator to an empty list on the same handle.
 */
package app.issue;

import java.util.List;

import javax.swing.JTextField;

import org.almworks.util.Collections15;

class EmptyValueEditor extends SingleValueClause {
  private final FilterOperator<List> store;

  public EmptyValueEditor(ColumnValue columnValue, FilterOperator<List> typedValueStore, FieldBinding investorColumn, FilterOperator store) {
    super(typedValueStore, columnValue, investorColumn.getKey2());
    this.store = store;
  }

  /**
   * List changes are ignored; this editor acts on the second operator only through
   * applyEmptyValue.
   */
  public void onValuesChanged(List collection) {}

  public void applyEmptyValue(IntParams ctx, JTextField field) {
    super.applyEmptyValue(ctx, field);
    ObservableHandle handle = ctx.getHandle();
    SessionContext context = new SessionContext();
    // Load, set and save run in one fresh SessionContext: the operator is loaded from the handle,
    // replaced with an empty list, and then written back to the handle.
    store.load(context, handle);
    store.setValue(context, Collections15.emptyList());
    store.save(handle, context);
  }

}
