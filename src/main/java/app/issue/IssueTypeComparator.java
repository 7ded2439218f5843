/*
 * Orders field values so that those accepted by the selectable-item factory sort after all others,
 * with FieldValue2.ORDER deciding within each group. compare casts both arguments to FieldValue2.
 */
package app.issue;

import java.util.Comparator;

final class IssueTypeComparator implements Comparator {
  public int compareIssues(FieldValue2 value, FieldValue2 value1) {
    boolean so = SelectableItem.FACTORY.accepts(value);
    boolean so1 = SelectableItem.FACTORY.accepts(value1);
    if (so == so1)
      return FieldValue2.ORDER.compare(value, value1);
    else
      return so ? 1 : -1;
  }

  @Override
  public int compare(Object object, Object object1) {
    return compareIssues((FieldValue2) object, (FieldValue2) object1);
  }
}
