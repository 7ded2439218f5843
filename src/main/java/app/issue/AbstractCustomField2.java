/*
 * Base handler for a custom issue field whose value is kept, edited and sent as plain text. The
 * constructor fixes the value key, type, writer, parser, column widths and search sources, and the
 * interface methods route through them: createHolder builds the table column, collectValue parses
 * filter text with the converter, createEditor wires a text component, and setValue, writeChanges
 * and writeToDocument carry edits out to the change set and the request. Whenever
 * JiraFieldTypes.isSearchable is true for the field's label or source name, the editor, setValue,
 * writeChanges and writeToDocument step aside, so such a field is never edited or sent.
 */
package app.issue;

import java.awt.Color;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

abstract class AbstractCustomField2 implements CustomFieldHandler {
  private final ValueWriter valueWriter;
  private final TypedKey key;
  private final Class valueType;
  private final String name;
  /**
   * Parses filter text into a value in collectValue; it is package-visible, unlike the other
   * fields.
   */
  final NamedLookup converter;
  private final ColumnWidths layoutSource;
  private final SearchSource searchSource;
  /**
   * Handed out by getStore only when the caller asks with the same storeKey instance.
   */
  private final SearchOperators store;
  private final TypedKey storeKey;

  protected AbstractCustomField2(TypedKey key, Class valueType, ValueWriter valueWriter, String name, NamedLookup converter, ColumnWidths layoutSource,
    SearchSource searchSource, SearchOperators store, TypedKey storeKey)
  {
    this.key = key;
    this.valueType = valueType;
    this.valueWriter = valueWriter;
    this.name = name;
    this.converter = converter;
    this.layoutSource = layoutSource;
    this.searchSource = searchSource;
    this.store = store;
    this.storeKey = storeKey;
  }

  /**
   * A null value gives an empty string; anything else gives String.valueOf, so 42 becomes "42".
   */
  protected String formatValue(Comparable value) {
    return value == null ? "" : String.valueOf(value);
  }

  @Override
  public Map getValueMap(String root, IssueFieldContext context) {
    return FieldBuilder.createAttributeMap(root, key);
  }

  public static final NamedLookup defaultConverter = new IdentityParser();

  public static final NamedLookup textConverter = new DecimalParser();

  @Override
  public ConfiguredField createHolder(FieldValue value, CustomFieldAttributes attributes, ChangeSet2 changeSet) {
    // The column renders with the field's own writer and width source, and the holder is created
    // with the TEXT display kind.
    ColumnBuilder ft = ColumnBuilder.create();
    ft.setValueRenderer(valueWriter);
    ft.setWidth(layoutSource);
    // No value shows as empty text.
    ft.withEmptyText("");
    return ConfiguredField.create(attributes, value, valueType, this, ft, DisplayProperties.TEXT);
  }

  @Override
  public ValueWriter getValueWriter() {
    return valueWriter;
  }

  @Override
  public Comparable getSortValue(IssueFields2 fields, ConfiguredField field) {
    // The stored value is cast to Comparable, so a stored value that does not implement it throws
    // ClassCastException here.
    return (Comparable) field.loadValue(fields.getItem());
  }

  @Override
  public final FieldValue getEditTarget(FieldValue2 handle, EditContext descr, ConfiguredField field) {
    // Final and always null, so no subclass can offer a separate edit target.
    return null;
  }

  @Override
  public Object collectValue(List filterValues, IssueProvider source, FieldType fieldType) {
    // With no filter values the result is null, and with one it is that value's parsed text. With
    // several, the texts are joined with ", " (texts "a" and "b" give "a, b"), a warning is logged
    // and the joined string is parsed. A parse failure in either case yields null instead of an
    // exception.
    int size = filterValues.size();
    if (size == 0)
      return null;
    if (size == 1) {
      try {
        return converter.parse(((CustomFieldValue) filterValues.get(0)).getText());
      } catch (OperationException e) {
        return null;
      }
    }
    StringBuffer sb = new StringBuffer();
    for (Iterator ii = filterValues.iterator(); ii.hasNext();) {
      CustomFieldValue value = (CustomFieldValue) ii.next();
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(value.getText());
    }
    String s = sb.toString();
    Log.warn("multiple values for unknown field " + fieldType + ": " + s);
    try {
      return converter.parse(s);
    } catch (OperationException e) {
      return null;
    }
  }

  @Override
  public void setValue(EditContext descr, ConfiguredField field, Object value) {
    // For such labels the change is logged and dropped; otherwise the writer from the edit context
    // sets the value, or unsets it when it is empty.
    if (JiraFieldTypes.isSearchable(field.getLabel())) {
      Log.warn("changes for uneditable field " + field + ": " + value);
      return;
    }
    field.setOrUnsetValue(descr.getWriter(), value);
  }

  @Override
  public FieldContent createSearchValue(CustomFieldAttributes attr, String fieldLabel, String id, FieldType fieldType) {
    return SearchValues.create(searchSource, fieldLabel, id, fieldType);
  }

  @Override
  public IssueRenderer getIssueRenderer(FilterOperator operator, ColumnDescriptor context, Artifact issue) {
    return null;
  }

  @Override
  public void writeChanges(IssueChange change, ConfiguredField field) {
    // For such labels the artifact is marked untouched and no change marks are added.
    if (JiraFieldTypes.isSearchable(field.getLabel())) {
      change.markUntouched(new Artifact[] {field.getArtifact()});
      return;
    }
    // The key is compared by identity with the ValueTypes constants. Boolean, date and decimal
    // keys get a type-specific mark before the common markChanged, and any other key gets only
    // markChanged.
    if (key == ValueTypes.BOOLEAN) {
      change.setFlag(false, field.getArtifact());
    } else if (key == ValueTypes.DATE) {
      change.markDateField(field.getArtifact());
    } else if (key == ValueTypes.DECIMAL) {
      change.markNumberField(field.getArtifact());
    }
    change.markChanged(new Artifact[] {field.getArtifact()});
  }

  @Override
  public SearchOperators getStore(TypedKey key) {
    // Only the exact storeKey instance returns the store. Any other key is expected to be the
    // any-substring key and gets null; with assertions off, every other key simply gets null.
    if (storeKey == key) {
      assert store != null : valueType + " " + key;
      return store;
    }
    assert key == SearchOperators.anySubstringKey : valueType + " " + key;
    return null;
  }

  @Override
  public void initValue(ConfiguredField field, IssueStore store, FieldValues values, ChangeSet2 changeSet) {
  }

  @Override
  public String toString() {
    return "CustomField-" + name;
  }

  @Override
  public JComponent createEditor(FieldContext init) {
    // Returns null for such sources, so no editor is shown.
    if (JiraFieldTypes.isSearchable(init.getSourceName()))
      return null;
    JTextComponent textComponent = createTextComponent(init.getSourceName());
    // The foreground is read before the focus editor is installed, so FocusedTextEditor receives
    // the component's original color.
    Color prefFG = textComponent.getForeground();
    TextFieldSync sync = new TextFieldSync(this, init, textComponent);
    // The sync object is passed to the context first and the text component afterwards, with the
    // focus editor installed between the two calls.
    init.setValue(sync);
    new FocusedTextEditor(this, sync, init, textComponent, prefFG).install();
    init.setValue(textComponent);
    // A multi-line pane is returned inside a wrapping scroll pane without a border, and its
    // preferred size is computed from 30 and 5.
    if (textComponent instanceof JTextPane) {
      TextScrollPane wrapper = new TextScrollPane(textComponent);
      wrapper.setWrapped(true);
      wrapper.setPreferredSize(ComponentUtils.getPreferredSize(wrapper, 30, 5));
      ComponentUtils.removeBorder(wrapper);
      JTextPane textPane = (JTextPane) textComponent;
      return wrapper;
    }
    return textComponent;
  }

  private JTextComponent createTextComponent(String sourceName) {
    // Text-area sources get a multi-line JTextPane; all others get a single-line JTextField.
    return JiraFieldTypes.isTextArea(sourceName) ? new JTextPane() : new JTextField();
  }

  @Override
  public void writeToDocument(IssueRequestParams op, Bindings biz, ConfiguredField field, ArtifactValue issue) {
    if (JiraFieldTypes.isSearchable(field.getLabel()))
      return;
    // Null bindings send an empty parameter under the field id. Otherwise the read value's
    // toString is sent, on the assumption that the type is not Date and the value is not null.
    if (biz == null)
      op.addParam(field.getId(), "");
    else {
      assert valueType != Date.class;
      Object value = field.readValue(biz);
      assert value != null : biz;
      op.addParam(field.getId(), value.toString());
    }
  }

  /**
   * Null-aware equality through Util.equals, so two nulls are equal.
   */
  public boolean valuesEqual(Comparable val1, Comparable val2, ConfiguredField field) {
    return Util.equals(val1, val2);
  }

  public boolean hasValue(Comparable value, ConfiguredField field) {
    return value != null;
  }

  @Override
  public boolean isShownFor(FieldBinding fieldBinding, FieldValue value, Bindings binding) {
    // Delegates to LinkedFieldDescriptor.isChangedValue, so visibility follows whether the value
    // has changed.
    return LinkedFieldDescriptor.isChangedValue(fieldBinding, value, binding);
  }

  @Override
  public HtmlFragment renderHtml(ConfiguredField field, ObservableHandle id, RenderOptions requestSource) {
    // The HTML is the plain text from renderText, with no markup of its own.
    return HtmlFragment.plain(renderText(field, id));
  }

  /**
   * The field's cell in a table: its text in the text color, edited in a text field.
   */
  public GenericRenderer renderHtml(ConfiguredField field, RenderContext context, RenderTarget target) {
    return new CellEditorBase(ColorKey.TEXT_FOREGROUND, new FieldEditorModel(field.getAttribute()));
  }

  protected static String renderText(ConfiguredField field, ObservableHandle id) {
    // Each call uses a new session context and text collector. The field's renderer loads the
    // value for the handle and then writes it in DEFAULT format into the collector, whose text is
    // returned.
    SessionContext sessionContext = new SessionContext();
    TextCollector gw = new TextCollector();
    gw.clear();
    sessionContext.reset();
    FilterOperator operator = field.getRenderer();
    operator.load(sessionContext, id);
    operator.getValueWriter().write(OutputFormat.DEFAULT, gw, sessionContext);
    return gw.getText();
  }

  @Override
  public boolean hasValue(Object value, ConfiguredField field) {
    // The Object overloads cast to Comparable and call the typed versions, so subclasses override
    // only the typed ones.
    return hasValue((Comparable) value, field);
  }

  @Override
  public boolean valuesEqual(Object value1, Object value2, ConfiguredField field) {
    return valuesEqual((Comparable) value1, (Comparable) value2, field);
  }
}
