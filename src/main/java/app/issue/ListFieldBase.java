package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTextField;

import org.almworks.util.Collections15;

/**
 * A query clause that picks values of a list field: appendLinkValue adds its values to the list
 * that the operator holds in the edited query.
 */
public class ListFieldBase implements QueryClause {
  protected final FilterOperator operator;
  protected final List values;
  protected final Artifact field;

  public ListFieldBase(FilterOperator operator, List values, Artifact field) {
    this.operator = operator;
    this.values = values;
    this.field = field;
  }

  /**
   * Values already in the list are not added again. With no values nothing changes.
   */
  public void appendLinkValue(Context context, JTextField textField) {
    if (values.isEmpty())
      return;
    ObservableHandle handle = context.getHandle();
    List current = (List) operator.getValue(handle);
    List result = current == null ? Collections15.arrayList() : Collections15.arrayList(current);
    for (Iterator it = values.iterator(); it.hasNext();) {
      Object value = it.next();
      if (!result.contains(value))
        result.add(value);
    }
    SessionContext temp = new SessionContext();
    operator.load(temp, handle);
    operator.setValue(temp, result);
    operator.save(handle, temp);
  }
}
