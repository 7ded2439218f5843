/*
 * Filters multi-valued column values against a containment filter. A value passes when its item
 * collection is null or empty, when the filter is empty, or when any one item matches. The filter
 * key is the owner field's default value.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;

class CollectionIssueFilter extends FieldFilter {
  final SecurityLevelField owner;

  public CollectionIssueFilter(SecurityLevelField owner, FieldBinding binding) {
    super(binding);
    this.owner = owner;
  }

  @Override
  protected Artifact getFilterKey() {
    return owner.getDefaultValue();
  }

  @Override
  protected boolean matchesValue(ColumnValue value, ContainmentFilter caFilter) {
    // A value that isn't multi-valued trips the assertion when assertions are enabled; otherwise
    // it passes, so it is never hidden.
    if (!(value instanceof MultiColumnValue)) {
      assert false : value;
      return true; // let it through
    }
    Collection collection = ((MultiColumnValue) value).items;
    if (collection == null || collection.size() == 0)
      return true;
    if (caFilter.isEmpty())
      return true;
    for (final Iterator it = collection.iterator(); it.hasNext();) {
      FieldValue field = (FieldValue) it.next();
      if (caFilter.matches(field))
        return true;
    }
    return false;
  }
}
