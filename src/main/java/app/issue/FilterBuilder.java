package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Brings a query into the form that the connector resolves for the server: an OR of alternatives,
 * each an AND of single filters. Conditions that hold on stored items alone are left out of an AND
 * (the server then returns more, never less), and an OR that holds one of them lets every item
 * through. A single filter of a kind that no key of Lookup describes becomes Unresolved.
 */
public class FilterBuilder {
  private static final TypedKey[] KEYS = {AliasRef.ALIAS_KEY, FilterResult.NOT_APPLICABLE, ListRef.KEY, FieldRef.KEY,
    ValueRef.KEY, DateRef.FIRST, DateRef.SECOND, DateKeys.NEWER, DateKeys.OLDER, SelectionRef.EXACT,
    SelectionRef.BELOW, SelectionRef.ABOVE};

  private final FilterResult query;

  private FilterBuilder(FilterResult query) {
    this.query = query;
  }

  public static FilterBuilder of(FilterResult query) {
    return new FilterBuilder(query);
  }

  public FilterResult build() {
    List alternatives = alternatives(query);
    if (alternatives.isEmpty())
      return Empty.KEY;
    if (alternatives.size() == 1)
      return join((List) alternatives.get(0));
    CompositeFilter result = new CompositeFilter();
    result.add(BoolOperator.OR);
    for (Iterator ii = alternatives.iterator(); ii.hasNext();)
      result.add(join((List) ii.next()));
    return result;
  }

  /**
   * The filter as a list of alternatives, each a list of single filters that must all pass.
   */
  private static List alternatives(FilterResult filter) {
    if (filter instanceof WrappedFilter)
      return alternatives(((WrappedFilter) filter).getInner());
    // The server is asked for the base rows; the condition narrows them here.
    if (filter instanceof FilterWrapper)
      return alternatives(((FilterWrapper) filter).getBase());
    if (!(filter instanceof CompositeFilter))
      return single(single(leaf(filter)));
    CompositeFilter composite = (CompositeFilter) filter;
    List result = Collections15.arrayList();
    if (composite.getOperator() == BoolOperator.OR) {
      for (Iterator ii = composite.getChildren().iterator(); ii.hasNext();) {
        Object child = ii.next();
        if (!(child instanceof FilterResult))
          return single(single(FilterResult.ALL));
        result.addAll(alternatives((FilterResult) child));
      }
      return result;
    }
    // (A or B) and C gives A and C, or B and C.
    result.add(Collections15.arrayList());
    for (Iterator ii = composite.getChildren().iterator(); ii.hasNext();) {
      Object child = ii.next();
      if (!(child instanceof FilterResult))
        continue;
      List product = Collections15.arrayList();
      for (Iterator jj = alternatives((FilterResult) child).iterator(); jj.hasNext();) {
        List right = (List) jj.next();
        for (Iterator kk = result.iterator(); kk.hasNext();) {
          List joined = Collections15.arrayList((List) kk.next());
          joined.addAll(right);
          product.add(joined);
        }
      }
      result = product;
    }
    return result;
  }

  private static FilterResult leaf(FilterResult filter) {
    if (filter == Empty.KEY || filter instanceof SearchOptions2)
      return filter;
    for (int i = 0; i < KEYS.length; i++)
      if (Lookup.get(KEYS[i], filter) != null)
        return filter;
    return new Unresolved(filter);
  }

  private static FilterResult join(List parts) {
    if (parts.isEmpty())
      return FilterResult.ALL;
    if (parts.size() == 1)
      return (FilterResult) parts.get(0);
    CompositeFilter result = new CompositeFilter();
    for (Iterator ii = parts.iterator(); ii.hasNext();)
      result.add((FilterResult) ii.next());
    return result;
  }

  private static List single(Object element) {
    List list = Collections15.arrayList();
    list.add(element);
    return list;
  }
}
