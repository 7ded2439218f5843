/*
 * Renders field values as column values. A value matching the excluded field becomes a fixed entry
 * with the empty text, the display key and a sort key of three -1s. Any other value is looked up
 * through the source provider for its display text, parent and sort order. Rows built by createRow
 * are ValueAttribute instances, which matchesValue tests against the filter; any other column
 * value passes.
 */
package app.issue;

import org.almworks.util.Log;

public class ExcludedValueRenderer extends FieldFilter implements FieldType3 {
  final AbstractMappedEntityProvider source;
  private final Artifact excludedField;
  private final String emptyText;
  private final String displayKey;

  public ExcludedValueRenderer(AbstractMappedEntityProvider source, Artifact excludedField, String emptyText, String displayKey) {
    super(source.hierarchyField);
    this.source = source;
    // When an excluded field is given, the empty text and display key must both be set, since
    // createValue puts them into that entry.
    assert excludedField == null || emptyText != null && displayKey != null : emptyText + " " + displayKey;
    this.excludedField = excludedField;
    this.emptyText = emptyText;
    this.displayKey = displayKey;
  }

  @Override
  public ColumnValue createValue(FieldValue value, RenderContext draw) {
    if (FieldUtils.matches(value, excludedField)) {
      return new ColumnValue(value, emptyText, SortKey.of(new long[]{-1, -1, -1}), displayKey, null);
    }

    ArtifactValue artifact = value.getArtifactValue();
    String displayValue = (String) source.getValue(DefaultFilterSettings.primaryKey, artifact);
    if (displayValue == null) {
      assert false : artifact;
      displayValue = "?";
    }
    Artifact parent = (Artifact) source.hierarchyField.readValue(artifact);
    SortKey order = source.createFor(artifact);
    // A missing sort key is logged and replaced by an empty-string key, so rendering goes on.
    if (order == null) {
      Log.warn("invalid order for [" + displayValue + "]");
      order = SortKey.of("");
    }
    return createRow(value, artifact, displayValue, parent, order);
  }

  protected ValueAttribute createRow(FieldValue value, ArtifactValue artifact1, String value2, Artifact parent, SortKey order) {
    return new ValueAttribute(value, value2, parent, order);
  }

  @Override
  protected Artifact getFilterKey() {
    return excludedField;
  }

  @Override
  protected boolean matchesValue(ColumnValue draw, ContainmentFilter filter) {
    if (!(draw instanceof ValueAttribute))
      return true;
    return filter.matches(((ValueAttribute) draw).value);
  }
}
