package app.issue;

import java.util.List;

/**
 * Adds an extra condition when the configured value is among the selected elements.
 * A single element matching the configured value matches everything.
 */
public class ValueFilter extends AbstractFunction {
  private final Artifact value;

  public ValueFilter(Artifact value) {
    this.value = value;
  }

  public Artifact getValue() {
    return value;
  }

  @Override
  public Expression createExpression(CommandFactory factory, List elements, Artifact field) {
    Expression expression = super.createExpression(factory, elements, field);
    // With no configured value, or with the value not selected, the inherited expression is used
    // unchanged.
    if (value == null || !elements.contains(value)) {
      return expression;
    }

    Expression column = factory.wrap(factory.ref(field, false));
    Expression condition = factory.compare(column, factory.ref(field, Flags.DEFAULT, false));
    return factory.and(expression, condition);
  }

  @Override
  public FilterResult evaluate(List values, Artifact field) {
    // Only a one-element selection counts here. The value plus other elements falls through to the
    // inherited evaluation.
    if (values.size() == 1 && FieldUtils.matches(value, (Artifact)values.get(0))) {
      return FilterResult.ALL;
    }
    return super.evaluate(values, field);
  }
}
