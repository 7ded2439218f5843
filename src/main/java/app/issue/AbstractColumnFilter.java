package app.issue;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * Narrows a field's column values to those that accept gives for the selected issues. The state
 * made once per selection by createState is handed to every accepts call.
 */
public abstract class AbstractColumnFilter implements SortOrder {
  protected abstract boolean accepts(ColumnValue columnValue, ComponentPair state, IssueSelection issueSelection);

  protected abstract Object createState(IssueSelection issueSelection);

  public FilterResult bind(Lifespan life, FilterResult viewer, IssueSelection selection) {
    return FilterWrapper.create(life, viewer, createFilter(selection));
  }

  public List filter(List values, IssueSelection selection) {
    List result = Collections15.arrayList();
    AbstractFilter filter = createFilter(selection);
    for (Object value : values) {
      if (filter.accepts(value))
        result.add(value);
    }
    return result;
  }

  private AbstractFilter createFilter(final IssueSelection selection) {
    final ComponentPair state = (ComponentPair) createState(selection);
    return new AbstractFilter() {
      public boolean accepts(Object value) {
        return !(value instanceof ColumnValue) || AbstractColumnFilter.this.accepts((ColumnValue) value, state, selection);
      }
    };
  }
}
