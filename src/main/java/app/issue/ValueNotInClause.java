package app.issue;

import java.util.List;

import javax.swing.JTextField;

import org.almworks.util.Collections15;

/**
 * A query clause that sets a list field to exactly the chosen values: updateFromValues replaces
 * the list that the operator holds in the edited query.
 */
class ValueNotInClause implements QueryClause {
  protected final FilterOperator binding;
  protected final List columnValues;
  protected final Artifact artifact;

  ValueNotInClause(FilterOperator binding, List columnValues, Artifact artifact) {
    this.binding = binding;
    this.columnValues = columnValues;
    this.artifact = artifact;
  }

  public void updateFromValues(IntParams ctx, JTextField field) {
    ObservableHandle handle = ctx.getHandle();
    SessionContext context = new SessionContext();
    binding.load(context, handle);
    binding.setValue(context, Collections15.arrayList(columnValues));
    binding.save(handle, context);
  }
}
