package app.issue;

import java.util.Iterator;
import java.util.List;

/**
 * The plain relation of a field's value to the values chosen in a filter: the value is one of
 * them. An empty choice matches every item.
 */
public class AbstractFunction implements LinkRelation {
  public Expression createExpression(CommandFactory factory, List elements, Artifact field) {
    Expression expression = Expression.EMPTY;
    for (Iterator ii = elements.iterator(); ii.hasNext();)
      expression = factory.or(expression, factory.equalTo(field, ii.next(), true));
    return expression;
  }

  public FilterResult evaluate(List elements, Artifact field) {
    if (elements.isEmpty())
      return FilterResult.ALL;
    CompositeFilter filter = new CompositeFilter();
    filter.add(BoolOperator.OR);
    filter.add(createExpression(new CommandFactory(), elements, field));
    return filter;
  }

  /**
   * The relation as shown with a filter's values: whether a value is, or with includeNot is not,
   * among them.
   */
  public String describe(boolean includeNot, boolean unused) {
    return includeNot ? "is not one of" : "is one of";
  }

  public QueryClause createEditor(FilterOperator operator, ColumnValue value, Artifact field, boolean active,
    boolean firstLoadEditor)
  {
    return new SingleValueClause(operator, value, field);
  }
}
