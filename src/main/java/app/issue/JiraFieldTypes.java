/*
 * Maps custom-field type key strings, each built from a plugin prefix and a short name, to
 * FieldType2 categories, and answers yes-or-no questions about those keys. The lookup table is
 * filled once in the static initializer and then wrapped as unmodifiable. typeOf reads that table
 * and logs each unknown key once, through a synchronized set. Fixed key sets decide which types
 * are searchable, sortable or filterable, and string-equality helpers classify text, label and
 * multi-value keys. typeForId reads a separate registry cache by numeric id.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class JiraFieldTypes extends DefaultFilterSettings {
  public static final RegisteredKey DEFAULT_VALUE = CommonFieldKeys.VALUE;
  /**
   * Typed registry keys: the class argument records the value each key holds. These are a
   * FieldType2, a List of options, an IntKeySet context and a Map of cascading options.
   */
  public static final RegisteredKey FIELD_TYPE_KEY =
    RegisteredKey.create("FIELD_TYPE", FieldType2.class);
  public static final RegisteredKey FIELD_OPTIONS_KEY =
    RegisteredKey.create("FIELD_OPTIONS", List.class);
  public static final RegisteredKey JIRA_CONTEXT_KEY =
    RegisteredKey.create("JIRA_CONTEXT", IntKeySet.class);
  public static final RegisteredKey CASCADING_OPTIONS_KEY =
    RegisteredKey.create("CASCADING_OPTIONS", Map.class);

  /**
   * Type keys already reported as unknown. The set is shared by all callers and is read and
   * written only inside the synchronized warnUnknownType, so each key is logged once while the
   * class is loaded.
   */
  private static Set unknownTypes = Collections15.hashSet();
  /**
   * Every category the lookup table may produce, 16 in all. The static initializer asserts that
   * this count equals the number of distinct values in TYPE_BY_KEY. A mapping to a new category
   * therefore needs a matching entry here too.
   */
  private static final List SUPPORTED_TYPES =
    Collections.unmodifiableList(Arrays.asList(new FieldType2[]{
      FieldType2.CASCADING_SELECT,
      FieldType2.CHECKBOXES,
      FieldType2.DATE,
      FieldType2.DATE_TIME,
      FieldType2.NUMBER_EQUALS,
      FieldType2.PROJECT_PICKER,
      FieldType2.RADIO_BUTTONS,
      FieldType2.SINGLE_OR_MULTIPLE_SELECTION,
      FieldType2.SINGLE_SELECTION,
      FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER,
      FieldType2.USER,
      FieldType2.VERSION_PICKER,
      FieldType2.GROUP,
      FieldType2.LABELS,
      FieldType2.NUMBER_RANGE,
      FieldType2.TOOLKIT_ORIGINAL_ESTIMATE
    }));
  /**
   * Each built-in key below is this prefix plus a short type name, so TEXTAREA_TYPE is the prefix
   * followed by "textarea".
   */
  private static final String CUSTOM_FIELD_PREFIX = "com.atlassian.jira.plugin.system.customfieldtypes:";
  private static final String TEXTAREA_TYPE = CUSTOM_FIELD_PREFIX + "textarea";
  private static final String RADIO_BUTTONS_TYPE = CUSTOM_FIELD_PREFIX + "radiobuttons";
  private static final String MULTI_CHECKBOXES_TYPE = CUSTOM_FIELD_PREFIX + "multicheckboxes";
  private static final String MULTI_SELECT_TYPE = CUSTOM_FIELD_PREFIX + "multiselect";
  private static final String TEXT_FIELD_TYPE = CUSTOM_FIELD_PREFIX + "textfield";
  private static final String URL_TYPE = CUSTOM_FIELD_PREFIX + "url";
  private static final String MULTI_USER_PICKER_TYPE = CUSTOM_FIELD_PREFIX + "multiuserpicker";
  private static final String MULTI_VERSION_TYPE = CUSTOM_FIELD_PREFIX + "multiversion";
  private static final String MULTI_GROUP_PICKER_TYPE = CUSTOM_FIELD_PREFIX + "multigrouppicker";
  public static final String FLOAT_TYPE = CUSTOM_FIELD_PREFIX + "float";
  private static final String IMPORT_ID_TYPE = CUSTOM_FIELD_PREFIX + "importid";
  private static final String READ_ONLY_FIELD_TYPE = CUSTOM_FIELD_PREFIX + "readonlyfield";
  /**
   * Labels can arrive under two keys, a plugin key and a built-in one. isLabels accepts both,
   * while isLabelsField accepts only the built-in LABELS_TYPE_KEY.
   */
  public static final String LABELS_PLUGIN_KEY = "com.atlassian.jira.plugin.labels:labels";
  public static final String LABELS_TYPE_KEY = CUSTOM_FIELD_PREFIX + "labels";

  private static final String CHARTING_PREFIX = "com.atlassian.jira.ext.charting:";
  private static final String RESOLUTION_DATE_TYPE = CHARTING_PREFIX + "resolutiondate";
  private static final String FIRST_RESPONSE_DATE_TYPE = CHARTING_PREFIX + "firstresponsedate";

  /**
   * Toolkit keys name computed values such as participants, comment and attachment counts, and
   * reporter or assignee domains. Most of them are also listed in SEARCHABLE_KEYS.
   */
  private static final String TOOLKIT_PREFIX = "com.atlassian.jira.toolkit:";
  private static final String PARTICIPANTS_TYPE = TOOLKIT_PREFIX + "participants";
  private static final String LAST_UPDATER_OR_COMMENTER_TYPE = TOOLKIT_PREFIX + "lastupdaterorcommenter";
  public static final String DAYS_LAST_COMMENTED_KEY = TOOLKIT_PREFIX + "dayslastcommented";
  private static final String LAST_USER_COMMENTED_TYPE = TOOLKIT_PREFIX + "lastusercommented";
  private static final String MESSAGE_TYPE = TOOLKIT_PREFIX + "message";
  private static final String REPORTER_DOMAIN_TYPE = TOOLKIT_PREFIX + "reporterdomain";
  private static final String ASSIGNEE_DOMAIN_TYPE = TOOLKIT_PREFIX + "assigneedomain";
  private static final String COMMENTS_TYPE = TOOLKIT_PREFIX + "comments";
  private static final String ATTACHMENTS_TYPE = TOOLKIT_PREFIX + "attachments";
  private static final String USER_PROPERTY_TYPE = TOOLKIT_PREFIX + "userproperty";
  private static final String ORIGINAL_ESTIMATE_TYPE = TOOLKIT_PREFIX + "originalestimate";
  private static final String RESOLVED_DATE_TYPE = TOOLKIT_PREFIX + "resolveddate";

  /**
   * All three ordering and ranking keys map to NUMBER_EQUALS in the table below.
   */
  private static final String ATLAS_ORDER_TYPE = "net.sourceforge.atlasbits.jira.order:ordertype";
  public static final String GREENHOPPER_RANKING_KEY = "com.pyxis.greenhopper.jira:greenhopper-ranking";
  private static final String HAKANAI_ORDER_KEY = "org.hakanai.jira.plugins.jira-order-plugin:ordertype";

  /**
   * Type key to FieldType2. It is written only in the static block and read-only afterwards, so
   * lookups need no lock.
   */
  private static final Map TYPE_BY_KEY;

  static {
    // Many keys share one category. The single and multi user pickers, participants and last
    // updater or commenter all map to USER. The text field, text area, URL, read-only, import id,
    // message and user property keys all map to the text category.
    HashMap map = Collections15.hashMap();
    map.put(TEXT_FIELD_TYPE, FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put("com.atlassian.jira.plugin.system.customfieldtypes:userpicker", FieldType2.USER);
    map.put(MULTI_USER_PICKER_TYPE, FieldType2.USER);
    map.put(PARTICIPANTS_TYPE, FieldType2.USER);
    map.put("com.atlassian.jira.plugin.system.customfieldtypes:cascadingselect", FieldType2.CASCADING_SELECT);
    map.put(RADIO_BUTTONS_TYPE, FieldType2.RADIO_BUTTONS);
    map.put(MULTI_CHECKBOXES_TYPE, FieldType2.CHECKBOXES);
    map.put("com.atlassian.jira.plugin.system.customfieldtypes:datepicker", FieldType2.DATE);
    map.put("com.atlassian.jira.plugin.system.customfieldtypes:datetime", FieldType2.DATE_TIME);
    map.put(RESOLUTION_DATE_TYPE, FieldType2.DATE);
    map.put(FIRST_RESPONSE_DATE_TYPE, FieldType2.DATE);
    map.put(MULTI_SELECT_TYPE, FieldType2.SINGLE_OR_MULTIPLE_SELECTION);
    map.put(TEXTAREA_TYPE, FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(FLOAT_TYPE, FieldType2.NUMBER_EQUALS);
    map.put(DAYS_LAST_COMMENTED_KEY, FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(LAST_USER_COMMENTED_TYPE, FieldType2.SINGLE_SELECTION);
    map.put("com.atlassian.jira.plugin.system.customfieldtypes:select", FieldType2.SINGLE_SELECTION);
    map.put("com.atlassian.jira.plugin.system.customfieldtypes:project", FieldType2.PROJECT_PICKER);
    map.put(URL_TYPE, FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put("com.atlassian.jira.plugin.system.customfieldtypes:version", FieldType2.VERSION_PICKER);
    map.put(MULTI_VERSION_TYPE, FieldType2.VERSION_PICKER);
    map.put("com.atlassian.jira.plugin.system.customfieldtypes:grouppicker", FieldType2.GROUP);
    map.put(MULTI_GROUP_PICKER_TYPE, FieldType2.GROUP);
    map.put(READ_ONLY_FIELD_TYPE, FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(IMPORT_ID_TYPE, FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(MESSAGE_TYPE, FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(REPORTER_DOMAIN_TYPE, FieldType2.SINGLE_SELECTION);
    map.put(ASSIGNEE_DOMAIN_TYPE, FieldType2.SINGLE_SELECTION);
    map.put(ATTACHMENTS_TYPE, FieldType2.NUMBER_RANGE);
    map.put(COMMENTS_TYPE, FieldType2.NUMBER_RANGE);
    map.put(LAST_UPDATER_OR_COMMENTER_TYPE, FieldType2.USER);
    map.put(USER_PROPERTY_TYPE, FieldType2.TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER);
    map.put(ORIGINAL_ESTIMATE_TYPE, FieldType2.TOOLKIT_ORIGINAL_ESTIMATE);
    map.put(RESOLVED_DATE_TYPE, FieldType2.DATE);
    map.put(LABELS_PLUGIN_KEY, FieldType2.LABELS);
    map.put(LABELS_TYPE_KEY, FieldType2.LABELS);
    map.put(ATLAS_ORDER_TYPE, FieldType2.NUMBER_EQUALS);
    map.put(GREENHOPPER_RANKING_KEY, FieldType2.NUMBER_EQUALS);
    map.put(HAKANAI_ORDER_KEY, FieldType2.NUMBER_EQUALS);
    // Wrapped so the map can't be changed after class initialization.
    TYPE_BY_KEY = Collections.unmodifiableMap(map);
    // This compares counts only, 16 listed types against the distinct map values, not membership.
    // It runs only when assertions are enabled.
    assert SUPPORTED_TYPES.size() == Collections15.hashSet(TYPE_BY_KEY.values()).size() :
      SUPPORTED_TYPES + "\n" + TYPE_BY_KEY;
  }

  /**
   * Keys for which isSearchable answers true. The test is exact string membership, so a key with
   * any other prefix or spelling is false.
   */
  private static final Set SEARCHABLE_KEYS = Collections15.set(
    PARTICIPANTS_TYPE,
    RESOLUTION_DATE_TYPE,
    FIRST_RESPONSE_DATE_TYPE,
    DAYS_LAST_COMMENTED_KEY,
    LAST_UPDATER_OR_COMMENTER_TYPE,
    IMPORT_ID_TYPE,
    READ_ONLY_FIELD_TYPE,
    LAST_USER_COMMENTED_TYPE,
    MESSAGE_TYPE,
    REPORTER_DOMAIN_TYPE,
    ASSIGNEE_DOMAIN_TYPE,
    COMMENTS_TYPE,
    ATTACHMENTS_TYPE,
    ORIGINAL_ESTIMATE_TYPE,
    USER_PROPERTY_TYPE,
    RESOLVED_DATE_TYPE
  );

  /**
   * The sortable and filterable sets are small and overlap: MESSAGE_TYPE and USER_PROPERTY_TYPE
   * are in both. ORIGINAL_ESTIMATE_TYPE is only sortable, and DAYS_LAST_COMMENTED_KEY is only
   * filterable.
   */
  private static final Set SORTABLE_KEYS = Collections15.set(
    MESSAGE_TYPE,
    ORIGINAL_ESTIMATE_TYPE,
    USER_PROPERTY_TYPE
  );

  private static final Set FILTERABLE_KEYS = Collections15.set(
    DAYS_LAST_COMMENTED_KEY,
    MESSAGE_TYPE,
    USER_PROPERTY_TYPE
  );

  /**
   * Returns null for a key with no mapping, after warning about it, so callers must handle null.
   * For example, the textarea key yields TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER, and the
   * greenhopper ranking key yields NUMBER_EQUALS.
   */
  public static FieldType2 typeOf(String customFieldKey) {
    FieldType2 type = (FieldType2) JiraFieldTypes.TYPE_BY_KEY.get(customFieldKey);
    if (type == null)
      warnUnknownType(customFieldKey);
    return type;
  }

  /**
   * Synchronized because unknownTypes is a plain shared hash set. The contains check and the add
   * form one step, so two threads can't both log the same key.
   */
  private static synchronized void warnUnknownType(String key) {
    if (!unknownTypes.contains(key)) {
      unknownTypes.add(key);
      Log.warn("Unknown type: " + key);
    }
  }

  public static boolean isTextArea(String type) {
    return TEXTAREA_TYPE.equals(type);
  }

  public static boolean isTextField(String type) {
    return TEXT_FIELD_TYPE.equals(type);
  }

  /**
   * Checks both label keys, unlike isLabelsField below, which accepts only the built-in one.
   */
  public static boolean isLabels(String type) {
    return LABELS_PLUGIN_KEY.equals(type) || LABELS_TYPE_KEY.equals(type);
  }

  public static boolean isLabelsField(String type) {
    return LABELS_TYPE_KEY.equals(type);
  }

  public static boolean isRadioButtons(String type) {
    return RADIO_BUTTONS_TYPE.equals(type);
  }

  public static boolean isMultiCheckboxes(String type) {
    return MULTI_CHECKBOXES_TYPE.equals(type);
  }

  public static boolean isMultiSelect(String type) {
    return MULTI_SELECT_TYPE.equals(type);
  }

  public static boolean isUrl(String type) {
    return URL_TYPE.equals(type);
  }

  public static boolean isSearchable(String fieldType) {
    return SEARCHABLE_KEYS.contains(fieldType);
  }

  public static boolean isSortable(String fieldType) {
    return SORTABLE_KEYS.contains(fieldType);
  }

  public static boolean isFilterable(String fieldType) {
    return FILTERABLE_KEYS.contains(fieldType);
  }

  /**
   * Participants count as a multi user picker here, alongside the built-in multi user picker key.
   */
  public static boolean isMultiUserPicker(String fieldType) {
    return MULTI_USER_PICKER_TYPE.equals(fieldType) || PARTICIPANTS_TYPE.equals(fieldType);
  }

  /**
   * True for the text area, text field and URL keys and for either labels key. Other keys that map
   * to the text category in TYPE_BY_KEY, such as read-only or import id, give false here.
   */
  public static boolean isTextual(String type) {
    return isTextArea(type) || isTextField(type) || isUrl(type) || isLabels(type);
  }

  /**
   * Reads RegistryHolder.CACHE by numeric id rather than by key string. When assertions are
   * enabled, an id with no entry trips the assertion.
   */
  public static FieldType2 typeForId(int versionId) {
    FieldType2 type = (FieldType2) RegistryHolder.CACHE.get(versionId);
    assert type != null : versionId;
    return type;
  }

  public static boolean isMultiVersion(String fieldType) {
    return MULTI_VERSION_TYPE.equals(fieldType);
  }

  public static boolean isMultiGroupPicker(String fieldType) {
    return MULTI_GROUP_PICKER_TYPE.equals(fieldType);
  }
}
