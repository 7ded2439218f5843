/*
 * Groups column values by their top-level issue and orders the groups. A nested item maps to its
 * parent's path holder, or to its own when it has no parent. The class is its own comparator:
 * compare casts both arguments to IssueKeyWrapper, and compareNodes orders them by their issues
 * with FieldValue2.ORDER.
 */
package app.issue;

import java.util.Comparator;

class CascadeComparator implements Comparator, TreeGrouping {
  private static final boolean assertionsOff = !SelectTypeField.class.desiredAssertionStatus();

  public IssueKeyWrapper toNode(ColumnValue column) {
    // Values that are not NestedItem get no node, so toTreeKey also returns null for them.
    if (!(column instanceof NestedItem))
      return null;
    NestedItem issue = (NestedItem) column;
    NestedItem head = issue.getParent();
    if (head == null)
      head = issue;
    return head.getPathHolder();
  }

  public Comparator comparator() {
    return this;
  }

  public int compareNodes(IssueKeyWrapper i1, IssueKeyWrapper i2) {
    NestedItem k1 = i1.getIssue();
    NestedItem k2 = i2.getIssue();
    if (!assertionsOff && (k1 == null || k2 == null))
      throw new AssertionError(i1 + " " + i2);
    return FieldValue2.ORDER.compare(k1, k2);
  }

  public String getName() {
    return "Cascade";
  }

  public StringKey toTreeKey(ColumnValue values) {
    return toNode(values);
  }

  @Override
  public int compare(Object o1, Object o2) {
    IssueKeyWrapper i1 = (IssueKeyWrapper) o1;
    IssueKeyWrapper i2 = (IssueKeyWrapper) o2;
    return compareNodes(i1, i2);
  }
}
