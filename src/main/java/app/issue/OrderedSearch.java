package app.issue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * A form row that picks one value of a field whose values depend on the issue's project, such as
 * its type, priority or resolution: the issues' keys (seenKeys) and project key select the values,
 * the comparator orders them, and the primary and secondary values are preset.
 */
class OrderedSearch extends ValueChoiceEditor {
  private final FilterOperator operator;
  private final IssueValues2 values;
  private final Artifact field;
  private final FilterOperator keyOperator;
  private final String projectKey;
  private final Ordering ordering;
  private final Set seenKeys;
  private final AbstractFilter filter;
  private final Comparator comparator;
  private final List primary;
  private final List secondary;

  OrderedSearch(FilterOperator operator, IssueValues2 values, Artifact field, FilterOperator keyOperator,
    String projectKey, Ordering ordering, Set seenKeys, AbstractFilter filter, Comparator comparator, List primary,
    List secondary)
  {
    this.operator = operator;
    this.values = values;
    this.field = field;
    this.keyOperator = keyOperator;
    this.projectKey = projectKey;
    this.ordering = ordering;
    this.seenKeys = seenKeys;
    this.filter = filter;
    this.comparator = comparator;
    this.primary = primary;
    this.secondary = secondary;
  }

  public FilterOperator getOperator() {
    return operator;
  }

  protected IssueValues2 getValues() {
    return values;
  }

  public Artifact getField() {
    return field;
  }

  protected Artifact getAttribute() {
    return field;
  }

  /**
   * The values that the ordering's tree allows, ordered by the comparator when there is one.
   */
  protected List getChoices() {
    List choices = values.collect((IssueTree) ordering.getValue());
    if (comparator != null) {
      choices = Collections15.arrayList(choices);
      Collections.sort(choices, comparator);
    }
    return choices;
  }
}
