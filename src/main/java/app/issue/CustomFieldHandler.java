/*
 * Contract for one kind of custom issue field. It covers creating the field's holder and column,
 * sorting, parsing filter values, building search values and stores, editing through a Swing
 * component, writing edits into change sets and request parameters, comparing and testing values,
 * and rendering as text or HTML.
 */
package app.issue;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.almworks.util.TypedKey;

public interface CustomFieldHandler {
  ConfiguredField createHolder(FieldValue item, CustomFieldAttributes attributes, ChangeSet2 changeSet);

  ValueWriter getValueWriter();

  Object getSortValue(IssueFields2 fields, ConfiguredField field);

  Object collectValue(List filterValues, IssueProvider source, FieldType fieldType);

  FieldContent createSearchValue(CustomFieldAttributes attributes, String fieldLabel, String alias, FieldType fieldType);

  Map getValueMap(String root, IssueFieldContext context);

  /**
   * Returns the search store that belongs to the given key, if the handler has one.
   */
  SearchOperators getStore(TypedKey key);

  void initValue(ConfiguredField handle, IssueStore store, FieldValues values, ChangeSet2 changeSet);

  JComponent createEditor(FieldContext init);

  void setValue(EditContext descr, ConfiguredField handle, Object value);

  void writeToDocument(IssueRequestParams op, Bindings data, ConfiguredField handle, ArtifactValue issue);

  boolean valuesEqual(Object value1, Object value2, ConfiguredField field);

  boolean hasValue(Object value, ConfiguredField field);

  boolean isShownFor(FieldBinding fieldBinding, FieldValue item, Bindings data);

  Renderer getDisplayValue(ConfiguredField handle);

  boolean isReadOnly(ConfiguredField handle);

  IssueRenderer getIssueRenderer(FilterOperator filter, ColumnDescriptor input, Artifact result);

  void writeChanges(IssueChange change, ConfiguredField field);

  HtmlFragment renderHtml(ConfiguredField field, ObservableHandle id, RenderOptions displayOptions);

  FieldValue getEditTarget(FieldValue2 handle, EditContext descr, ConfiguredField field);
}
