/*
 * Renders the artifact that an issue field links to as a display value. setup gets the render
 * context from the RenderProvider role and builds the column spec through the subclass hook.
 * valueOf then reads the artifact through the spec's binding and renders it with the spec's
 * renderer; readValue reuses valueOf.
 */
package app.issue;

import org.almworks.util.Util;

public abstract class AbstractIssueValueField extends AbstractValueFieldKey<FieldValue2> {
  private RenderContext model;
  private ColumnSpec valueSource;

  public AbstractIssueValueField(String name) {
    super(name);
  }

  @Override
  public void setup(IssueFieldContext c) {
    model = ((RenderProvider) c.get(RenderProvider.ROLE)).getRenderContext();
    valueSource = createValueSource(c);
  }

  protected abstract ColumnSpec createValueSource(IssueFieldContext c);

  public FieldValue2 valueOf(ArtifactValue a) {
    // setup must run first, because until then model and valueSource are null and this line
    // throws.
    Object value = valueSource.getBinding().get(a);
    // A value that is not an Artifact fails this assertion when assertions are on; otherwise the
    // cast below throws ClassCastException.
    assert value == null || value instanceof Artifact;
    Artifact v = (Artifact) value;
    return model.render(v, valueSource.getRenderer());
  }

  @Override
  public boolean valuesEqual(FieldValue2 a, FieldValue2 b) {
    return Util.equals(a, b);
  }

  @Override
  public Object readValue(ArtifactValue a) {
    return valueOf(a);
  }
}
