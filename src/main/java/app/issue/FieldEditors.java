/*
 * Static registry of field editing helpers: a shared empty text model, a default value writer, a
 * date format, search operator sets and one handler instance per custom field kind. The static
 * block maps each FieldType2 to its handler in an unmodifiable map, and findEditor looks a type up
 * in it. Several types share one handler: checkboxes and single-or-multiple selection both use the
 * option list handler, and radio buttons and single selection both use the radio handler.
 * contextOf finds an issue's field context either from its values' source or from its connection.
 */
package app.issue;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;

import org.almworks.util.Collections15;

class FieldEditors {
  /**
   * Shared constant model with empty text; UserPickerField uses it as its empty value.
   */
  public static final FieldModel emptyText = TextModels.constant("");

  /**
   * Writes a stored item by its display name and any other value as its text; null writes nothing.
   */
  public static final ValueWriter DEFAULT = new ValueWriter() {
    // Artifact is tested first; otherwise a stored item would be written through String.valueOf
    // instead of its display name.
    public void write(OutputFormat format, TextSink sink, Object value) {
      if (value instanceof Artifact)
        sink.append(((Artifact) value).getFieldValue().getDisplayName());
      else if (value != null)
        sink.append(String.valueOf(value));
    }
  };

  /**
   * The fixed US locale keeps day and month names in English whatever the user's locale; the
   * pattern ends with the numeric zone offset followed by the zone name in parentheses.
   */
  static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z (z)", Locale.US);
  /**
   * Filled once in the static block below and read only by findEditor.
   */
  private static final Map typeMap;
  static final SearchOperators multiValueOperators = new MultiValueBuilder();
  static final SearchOperators parentChainOperators = new ParentChainRenderer();

  public static final CustomFieldHandler unknownType = new UnknownCustomFieldType();
  private static final CustomFieldHandler linkType = new LinkFieldType();
  private static final CustomFieldHandler dateType = DateFieldType.dateOnly();
  private static final CustomFieldHandler dateTimeType = DateFieldType.dateTime();
  public static final CustomFieldHandler numberEqualsType = DecimalType.numberEquals();
  public static final CustomFieldHandler numberRangeType = DecimalType.numberRange();
  private static final CustomFieldHandler estimateType = DecimalType.originalEstimate();
  private static final CustomFieldHandler userType = AbstractPersonField.createUserField();
  private static final CustomFieldHandler groupType = AbstractPersonField.createGroupField();
  private static final CustomFieldHandler optionListType = new OptionListFieldEditor();
  private static final CustomFieldHandler projectType = new ProjectColumn();
  private static final CustomFieldHandler labelsType = new LabelFieldType();
  private static final CustomFieldHandler versionType = new VersionField();
  private static final CustomFieldHandler cascadeType = new CascadingSelectType();
  private static final CustomFieldHandler radioType = new SingleOptionRenderer();
  /**
   * Aliases for callers: NO_EDITOR is the unknown handler, TEXT_EDITOR is the link handler mapped
   * to text, URL and number fields, and NUMBER_EDITOR is the range handler.
   */
  public static final CustomFieldHandler NO_EDITOR = unknownType;
  public static final CustomFieldHandler TEXT_EDITOR = linkType;
  public static final CustomFieldHandler NUMBER_EDITOR = numberRangeType;

  static {
    // Static initializers run in textual order, so every handler declared above exists before it
    // is put here; moving this block above them would store nulls.
    Map map = Collections15.hashMap();
    map.put(FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER, linkType);
    map.put(FieldType2.USER, userType);
    map.put(FieldType2.GROUP, groupType);
    map.put(FieldType2.CASCADING_SELECT, cascadeType);
    map.put(FieldType2.RADIO_BUTTONS, radioType);
    map.put(FieldType2.CHECKBOXES, optionListType);
    map.put(FieldType2.DATE, dateType);
    map.put(FieldType2.DATE_TIME, dateTimeType);
    map.put(FieldType2.SINGLE_OR_MULTIPLE_SELECTION, optionListType);
    map.put(FieldType2.NUMBER_EQUALS, numberEqualsType);
    map.put(FieldType2.NUMBER_RANGE, numberRangeType);
    map.put(FieldType2.SINGLE_SELECTION, radioType);
    map.put(FieldType2.PROJECT_PICKER, projectType);
    map.put(FieldType2.VERSION_PICKER, versionType);
    map.put(FieldType2.LABELS, labelsType);
    map.put(FieldType2.TOOLKIT_ORIGINAL_ESTIMATE, estimateType);
    // Wrapped so the shared map cannot be changed after class initialization.
    typeMap = Collections.unmodifiableMap(map);
  }

  static EditorPanel createEditorPanel(JComponent editor) {
    EditorPanel editorPanel = new EditorPanel(editor);
    editorPanel.setResizable(true);
    // Height ranges from 50 to 150 pixels; width ranges from 0 to 32767.
    editorPanel.setSizeLimits(new SizeLimits(new Dimension(0,50), new Dimension(32767, 150)));
    return editorPanel;
  }

  /**
   * A type that is null or absent from the map gives unknownType.
   */
  public static CustomFieldHandler findEditor(FieldType2 fieldType, String customName) {
    CustomFieldHandler editor = (CustomFieldHandler) typeMap.get(fieldType);
    if (editor == null || editor == unknownType)
      return unknownType;
    if (editor == null)
      return unknownType;
    return editor;
  }

  /**
   * The values' source must be an IssueSource, or the cast fails.
   */
  static IssueFieldContext contextOf(IssueFields2 values) {
    return ((IssueSource)values.getSource()).getFieldContext();
  }

  /**
   * Reads the field context stored on the issue's connection under IssueFieldContext.ROLE.
   */
  static IssueFieldContext contextOf(IssueProvider issueInfo) {
    return (IssueFieldContext) issueInfo.getConnection().get(IssueFieldContext.ROLE);
  }

  public static CustomFieldAttributes attributesOf(IssueProvider issueInfo) {
    return contextOf(issueInfo).customFieldAttributes;
  }
}
