package app.issue;

/**
 * The key of an item of the local store, edited step by step: the source the item was made for and
 * the values to match. commit and build give the stored item that has them, or null.
 */
public class ValueEditor extends MutableArtifactValue implements ValueBuilder, CustomFieldState {
  public ValueEditor(Factory store) {
    super(store);
  }

  /**
   * This key, made for the source.
   */
  public ValueBuilder newBuilder(Artifact source, boolean reference) {
    setArtifact(source, reference);
    return this;
  }

  public void addIssue(Artifact source, boolean reference) {
    setArtifact(source, reference);
  }

  public ValueEditor getBuilder() {
    return this;
  }

  public ValueEditor getFieldFactory() {
    return this;
  }

  public ValueEditor query() {
    return this;
  }

  /**
   * The values to match so far, to add to.
   */
  public Values conditions() {
    return getValues();
  }

  /**
   * The value of the attribute to match, as a set of values with it.
   */
  public Values createValue(Object attribute, Object value, boolean reference) {
    return getValues().with(attribute, value, reference);
  }

  /**
   * Takes the values to match in place of the earlier ones.
   */
  public ValueEditor with(Values values) {
    setValues(values);
    return this;
  }

  public ValueEditor add(Values values) {
    return with(values);
  }

  public ArtifactValue commit() {
    return build();
  }
}
