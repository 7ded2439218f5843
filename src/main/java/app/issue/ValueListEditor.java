/*
 * Filter clause editor that, when the bound value is unset or already a TaggedList, replaces it
 * with a TaggedList built from the column values. Any other value is handled by the parent.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTextField;

class ValueListEditor extends ValueNotInClause {
  ValueListEditor(FilterOperator<FieldValue2> binding, List<ColumnValue> columnValues, Artifact artifact) {
    super(binding, columnValues, artifact);
  }

  public void updateFromValues(IntParams ctx, JTextField field) {
    ObservableHandle handle = ctx.getHandle();
    List value = (List) binding.getValue(handle);
    // A value of any other list type is not rebuilt but passed on to the parent.
    if (value == null || value instanceof TaggedList) {
      SessionContext context = new SessionContext();
      binding.load(context, handle);
      TaggedList list = new TaggedList();
      StringBuilder label = new StringBuilder();
      for (Iterator<ColumnValue> ii = columnValues.iterator(); ii.hasNext();) {
        ColumnValue v = ii.next();
        // Repeated values are skipped, and a space is added between names only when the label does
        // not already end in one. Names "Bug ", "Task" and "Bug " again give the list [Bug, Task]
        // and the label "Bug Task".
        if (!list.contains(v)) {
          list.add(v);
          if (label.length() > 0 && label.charAt(label.length() - 1) != ' ')
            label.append(' ');
          label.append(v.getName());
        }
      }
      list.setLabel(label.toString());
      // The list and its label are set in the context loaded above and then saved back to the
      // handle.
      binding.setValue(context, list);
      binding.save(handle, context);
    } else
      super.updateFromValues(ctx, field);
  }

}
