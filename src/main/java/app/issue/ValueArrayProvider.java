/*
 * Converts between worklog lists and field-value arrays. Reading passes the bound array, or null
 * when there are no bindings, to the manager to get worklogs. Writing resolves each worklog and
 * keeps the field value of each one that resolves.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

class ValueArrayProvider extends ArrayConverterBase {
  final WorklogManager manager;

  ValueArrayProvider(WorklogManager manager, FieldType type) {
    super(type);
    this.manager = manager;
  }

  protected List getList(IssueFields2 fields, Bindings bb) {
    FieldValue[] values = bb != null ? (FieldValue[]) bb.get(FieldValue[].class) : null;
    return manager.toWorklogs(values, fields.getItem());
  }

  @Override
  protected Object write(ValueContext issue, List list) {
    List valueList = Collections15.arrayList();
    for (Iterator ii = list.iterator(); ii.hasNext();) {
      WorklogRecord worklogRecord = (WorklogRecord) ii.next();
      Artifact value = manager.resolveWorklog(worklogRecord, issue);
      // Worklogs that resolve to null are dropped, so the array can be shorter than the list.
      if (value != null)
        valueList.add(value.getFieldValue());
    }
    return valueList.toArray(new FieldValue[valueList.size()]);
  }

  protected Object convert(IssueFields2 fields, Bindings bb) {
    return getList(fields, bb);
  }
}
