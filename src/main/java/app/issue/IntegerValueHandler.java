package app.issue;

/**
 * A null integer writes nothing.
 */
final class IntegerValueHandler implements ValueHandler {
  @Override
  public void writeInteger(RenderContext context, ValueOutput dest, Integer value) {
    if (value == null)
      return;
    dest.add(ValueNodes.create(value.intValue(), true));
  }
}
