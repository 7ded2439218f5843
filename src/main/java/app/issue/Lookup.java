package app.issue;

import java.util.Date;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Reads what a search filter carries under a key: the groups of a composite filter, the field and
 * values of an attribute filter, the bounds of a date or number filter. A filter that is itself of
 * the key's class, such as an alias or a field reference, is returned as is.
 */
public final class Lookup {
  private Lookup() {
  }

  /**
   * Null when the filter carries nothing under the key.
   */
  public static Object get(TypedKey key, FilterResult filter) {
    if (key == FilterGroup.GROUP_KEY || key == FilterGroup.SUBGROUP_KEY) {
      if (!(filter instanceof CompositeFilter))
        return null;
      CompositeFilter composite = (CompositeFilter) filter;
      boolean or = composite.getOperator() == BoolOperator.OR;
      return or == (key == FilterGroup.GROUP_KEY) ? new FilterGroup(composite.getChildren()) : null;
    }
    if (key == FilterResult.NOT_APPLICABLE)
      return filter == FilterResult.ALL || filter instanceof CompositeFilter
        ? Boolean.TRUE
        : null;
    if (key == ListRef.KEY) {
      if (!(filter instanceof AttributeFilter) || filter instanceof SearchOptions2)
        return null;
      AttributeFilter attributeFilter = (AttributeFilter) filter;
      return new ListRef(attributeFilter.getAttribute(), Collections15.arrayList(attributeFilter.getValues()));
    }
    if (key == DateRef.FIRST || key == DateRef.SECOND) {
      if (!(filter instanceof DateRangeFilter))
        return null;
      DateRangeFilter range = (DateRangeFilter) filter;
      Date date = key == DateRef.FIRST ? range.getFrom() : range.getTo();
      return date == null ? null : new DateRef(range.getAttribute(), date);
    }
    if (key == SelectionRef.BELOW || key == SelectionRef.ABOVE) {
      if (!(filter instanceof NumberFilters.Bound))
        return null;
      NumberFilters.Bound bound = (NumberFilters.Bound) filter;
      // A lower bound keeps the values above it, so it is the selection's lower end.
      return bound.isLower() == (key == SelectionRef.BELOW) ? new SelectionRef(bound.getField(), bound.getValue()) : null;
    }
    if (key == DateKeys.NEWER || key == DateKeys.OLDER)
      return filter instanceof DateKeys && ((DateKeys) filter).isNewer() == (key == DateKeys.NEWER) ? filter : null;
    Class valueClass = key.getValueClass();
    return valueClass != null && valueClass.isInstance(filter) ? filter : null;
  }
}
