/*
 * Maps a row of field values to an issue pointer and writes the row's id, hierarchy context and
 * name into an artifact sink. It uses the provider's fields, the provider being the one given at
 * construction. Every path reads the id through parseIssueId. writeValue and storeFieldsObject
 * cast their object to FieldValues and go through fillRow or writeRow, and normalizeObject goes
 * through getIssueRow.
 */
package app.issue;

import org.almworks.util.Log;

public class IssueIdColumn extends BaseActionBinding {
  final AbstractMappedEntityProvider provider;

  protected IssueIdColumn(AbstractMappedEntityProvider provider, FieldValue field) {
    super(provider, field);
    this.provider = provider;
  }

  /**
   * With no parsable id, the pointer is built from the values' string form instead, and the assert
   * flags that case when assertions are on.
   */
  public IssuePointer getIssueRow(FieldValues o) {
    Integer id = parseIssueId(o);
    if (id == null) {
      assert false : o;
      return new IssuePointer(provider, String.valueOf(o));
    } else {
      return new IssuePointer(provider, id);
    }
  }

  public void fillRow(ArtifactSink artifact, FieldValues fieldValues, IssueProvider updates) {
    writeRow(artifact, fieldValues, updates);
  }

  /**
   * Returns null for null values, an absent or empty ID entry, or text that is not an integer such
   * as "12a"; only the last case is logged.
   */
  private Integer parseIssueId(FieldValues fieldValues) {
    if (fieldValues == null)
      return null;
    String value = (String) fieldValues.get(DefaultFilterSettings.ID);
    if (value == null || value.length() == 0)
      return null;
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      Log.debug(provider + ": cannot parse id [" + value + "]");
      return null;
    }
  }

  /**
   * An unparsable id leaves the id field unset, but the hierarchy and name are still written and
   * true is returned. this.provider is the constructor's provider, shadowed here by the parameter
   * of the same name.
   */
  public boolean writeRow(ArtifactSink result, FieldValues fieldValues, IssueProvider provider) {
    Integer id = parseIssueId(fieldValues);
    if (id != null)
      this.provider.idField.setValue(result, id);
    this.provider.hierarchyField.setValue(result, getContext());
    this.provider.nameField.setValue(result, (Object) fieldValues.get(DefaultFilterSettings.NAME));
    return true;
  }

  @Override
  public void writeValue(ArtifactSink artifact, Object value, IssueProvider updates) {
    fillRow(artifact, (FieldValues) value, updates);
  }

  @Override
  public Object normalizeObject(Object entry) {
    return getIssueRow((FieldValues) entry);
  }

  @Override
  public boolean storeFieldsObject(ArtifactSink result, Object entry, IssueProvider provider) {
    return writeRow(result, (FieldValues) entry, provider);
  }
}
