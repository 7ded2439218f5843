package app.issue;

import org.almworks.util.Util;

final class IntegerFieldHandler extends AbstractValueFieldKey<Integer> {
  private LinkTypeRegistry source;

  IntegerFieldHandler(String name) {
    super(name);
  }

  @Override
  public void setup(IssueFieldContext extent) {
    // setup must run before getValue. Until then source is null and getValue throws
    // NullPointerException.
    source = extent.linkManager.getLinkTree();
  }

  public Integer getValue(ArtifactValue value) {
    return source.getIdOf(value);
  }

  @Override
  public boolean valuesEqual(Integer value, Integer fieldValue) {
    // Null-tolerant comparison: two nulls are equal.
    return Util.equals(value, fieldValue);
  }

  @Override
  public Object readValue(ArtifactValue value) {
    return getValue(value);
  }
}
