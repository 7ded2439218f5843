package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * The parts of a composite search filter: under GROUP_KEY the alternatives of an OR filter, each
 * asked of the server on its own; under SUBGROUP_KEY the parts of an AND filter, asked together.
 */
public class FilterGroup {
  public static final TypedKey GROUP_KEY = TypedKey.create("filterGroup", FilterGroup.class);
  public static final TypedKey SUBGROUP_KEY = TypedKey.create("filterSubgroup", FilterGroup.class);

  private final List children = Collections15.arrayList();

  /**
   * Only the filter parts are kept; conditions that hold on stored items alone are left out.
   */
  public FilterGroup(List parts) {
    for (Iterator ii = parts.iterator(); ii.hasNext();) {
      Object part = ii.next();
      if (part instanceof FilterResult)
        children.add(part);
    }
  }

  public List getChildren() {
    return children;
  }
}
