package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * A form row that picks one value of a field, such as a user, from the values that the ordering's
 * tree allows. execute reads those values into the row's options: the current entry first when
 * currentTop asks for it, then the preset primary and secondary values, then the rest.
 */
class SearchRequest extends ValueChoiceEditor {
  private final FilterOperator operator;
  private final ColumnValue defaultValue;
  private final IssueValues2 values;
  private final Artifact field;
  private final Ordering ordering;
  private final List primary;
  private final List secondary;
  private final boolean currentTop;
  private final ColumnValue currentTopEntry;
  private List options;

  SearchRequest(FilterOperator operator, ColumnValue defaultValue, IssueValues2 values, Artifact field,
    Ordering ordering, List primary, List secondary, boolean currentTop, ColumnValue currentTopEntry)
  {
    this.operator = operator;
    this.defaultValue = defaultValue;
    this.values = values;
    this.field = field;
    this.ordering = ordering;
    this.primary = primary;
    this.secondary = secondary;
    this.currentTop = currentTop;
    this.currentTopEntry = currentTopEntry;
  }

  public void execute() {
    List all = Collections15.arrayList(values.collect((IssueTree) ordering.getValue()));
    if (ordering.isReverse())
      Collections.reverse(all);
    List result = Collections15.arrayList();
    if (currentTop && currentTopEntry != null)
      result.add(currentTopEntry);
    addAll(result, primary);
    addAll(result, secondary);
    addAll(result, all);
    synchronized (this) {
      options = result;
    }
  }

  private static void addAll(List result, List values) {
    if (values == null)
      return;
    for (Iterator it = values.iterator(); it.hasNext();) {
      Object value = it.next();
      if (!result.contains(value))
        result.add(value);
    }
  }

  /**
   * The values read by execute; null before it has run.
   */
  public synchronized List getOptions() {
    return options;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  protected IssueValues2 getValues() {
    return values;
  }

  public ColumnValue getDefaultValue() {
    return defaultValue;
  }

  public Artifact getField() {
    return field;
  }

  protected Artifact getAttribute() {
    return field;
  }

  protected List getChoices() {
    if (getOptions() == null)
      execute();
    return getOptions();
  }
}
