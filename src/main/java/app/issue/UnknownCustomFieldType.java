/*
 * Handler for custom fields whose type is not recognized. Values are typed as strings and the
 * column is sortable, but values render as an empty string and are never shown, and upload only
 * warns. Most hooks return null or a constant, so callers get no editor, issue renderer, search
 * value or store from it.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;

class UnknownCustomFieldType implements CustomFieldHandler {
  /**
   * One shared renderer that writes an empty string for every value, used both by the column and
   * by getValueWriter.
   */
  private final ValueWriter emptyValue = ValueRenderers.fixed("");

  @Override
  public String toString() {
    return "CustomField-UNKNOWN";
  }

  @Override
  public Map getValueMap(String id, IssueFieldContext issueFieldContext) {
    return FieldBuilder.createAttributeMap(id, ValueTypes.STRING);
  }

  @Override
  public ConfiguredField createHolder(FieldValue value, CustomFieldAttributes attributes, ChangeSet2 changeSet) {
    ColumnBuilder builder = ColumnBuilder.create();
    builder.setValueRenderer(emptyValue);
    builder.setWidth(ColumnWidths.chars(10));
    builder.asSortable();
    // The column is 10 characters wide and marked sortable.
    return ConfiguredField.create(attributes, value, String.class, this, builder, DisplayProperties.DEFAULT);
  }

  @Override
  public ValueWriter getValueWriter() {
    return emptyValue;
  }

  @Override
  public String getSortValue(IssueFields2 fields, ConfiguredField eventBinder) {
    // Sorts by the raw stored value cast to String.
    return (String) eventBinder.loadValue(fields.getItem());
  }

  @Override
  public FieldValue getEditTarget(FieldValue2 field, EditContext target, ConfiguredField eventBinder)
  {
    return null;
  }

  @Override
  public String collectValue(List list, IssueProvider provider, FieldType fieldType) {
    StringBuffer buffer = new StringBuffer();
    String separator = "";
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      CustomFieldValue value = (CustomFieldValue) iterator.next();
      String customName = value.getName();
      String customValue = value.getText();
      // Entries with neither a name nor a text are skipped without adding a separator. Example:
      // (a,1), (null,2), (null,null), (b,null) give "a=1; 2; b".
      if (customName == null && customValue == null)
        continue;
      buffer.append(separator);
      if (customName != null) {
        buffer.append(customName);
        buffer.append("=");
      }
      if (customValue != null) {
        buffer.append(customValue);
      }
      separator = "; ";
    }
    return buffer.substring(0, buffer.length());
  }

  @Override
  public FieldContent createSearchValue(CustomFieldAttributes attributes, String value, String text, FieldType fieldType) {
    return null;
  }

  @Override
  public IssueRenderer getIssueRenderer(FilterOperator f, ColumnDescriptor column, Artifact artifact) {
    return null;
  }

  @Override
  public void writeChanges(IssueChange writer, ConfiguredField binder) {
    // Only marks the bound artifact as changed; no value is written.
    writer.markChanged(new Artifact[]{binder.getArtifact()});
  }

  @Override
  public SearchOperators getStore(TypedKey key) {
    return null;
  }

  @Override
  public void initValue(ConfiguredField eventBinder, IssueStore handler, FieldValues cache, ChangeSet2 changeSet) {
  }

  @Override
  public JComponent createEditor(FieldContext field) {
    return null;
  }

  @Override
  public void setValue(EditContext target, ConfiguredField eventBinder, Object value) {
    // Any call fails when assertions are enabled, and otherwise does nothing.
    assert false;
  }

  /**
   * Executed on issue upload.
   */
  @Override
  public void writeToDocument(IssueRequestParams issueData, Bindings document, ConfiguredField binder, ArtifactValue value) {
    // With a null document the call does nothing; otherwise an enabled assertion fails, and with
    // assertions off a warning is logged.
    if (document != null) {
      assert false : binder;
      Log.warn("cannot upload unknown custom field type " + binder);
    }
  }

  public boolean isValidChange(String newValue, String oldValue, ConfiguredField eventBinder) {
    // Always true, which makes valuesEqual report any two values as equal.
    return true;
  }

  /**
   * @return <code>true</code> if field has non-empty value.
   */
  public boolean isValidValue(String value, ConfiguredField eventBinder) {
    // Always false, so hasValue reports no value for any input.
    return false;
  }

  @Override
  public boolean isShownFor(FieldBinding binding, FieldValue artifact, Bindings builder) {
    return false;
  }

  @Override
  public HtmlFragment renderHtml(ConfiguredField binder, ObservableHandle context, RenderOptions renderer) {
    return null;
  }

  @Override
  public Renderer getDisplayValue(ConfiguredField eventBinder) {
    return null;
  }

  @Override
  public boolean isReadOnly(ConfiguredField eventBinder) {
    return false;
  }

  @Override
  public boolean hasValue(Object value, ConfiguredField eventBinder) {
    return isValidValue((String) value, eventBinder);
  }

  @Override
  public boolean valuesEqual(Object val1, Object val2, ConfiguredField eventBinder) {
    return isValidChange((String) val1, (String) val2, eventBinder);
  }
}
