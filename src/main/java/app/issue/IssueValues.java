/*
 * Holds one issue's field values under RegisteredKey keys. The static block creates the keys, and
 * those tied to an IssueField are recorded in keyByField, which IssueBuilder.build walks to turn
 * ids into strings. getCustomValues builds, caches and returns a read-only map from custom field
 * keys to their selected texts. initialize trims the string values of the primary keys.
 */
package app.issue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Key-value pairs for a particular issue state.
 */
public class IssueValues extends FieldValues {
  /**
   * Filled only by register during static initialization. Its initializer precedes the static
   * block in the text, so it already exists when register first runs.
   */
  private static Map keyByField = Collections15.hashMap();

  private static RegisteredKey register(RegisteredKey registeredKey, IssueField issueField) {
    keyByField.put(issueField, registeredKey);
    return registeredKey;
  }

  public static RegisteredKey keyFor(IssueField issueField) {
    return (RegisteredKey) keyByField.get(issueField);
  }

  public static Map allKeys() {
    return Collections.unmodifiableMap(keyByField);
  }

  public static final RegisteredKey defaultKey;

  public static final RegisteredKey affectsVersionsKey;
  public static final RegisteredKey attachmentNamesKey;
  public static final RegisteredKey componentsKey;
  public static final RegisteredKey customFieldValuesKey;
  public static final RegisteredKey fixVersionsKey;
  public static final RegisteredKey votesKey;
  public static final RegisteredKey summaryKey;
  public static final RegisteredKey descriptionKey;
  public static final RegisteredKey typeKey;
  public static final RegisteredKey statusKey;
  public static final RegisteredKey priorityKey;
  public static final RegisteredKey resolutionKey;
  public static final RegisteredKey assigneeKey;
  public static final RegisteredKey reporterKey;
  public static final RegisteredKey createdKey;
  public static final RegisteredKey updatedKey;
  public static final RegisteredKey parentKey;
  public static final RegisteredKey environmentField;
  public static final RegisteredKey timeTrackingKey;
  public static final RegisteredKey dueDateKey;
  public static final RegisteredKey resolvedKey;
  public static final RegisteredKey projectKey;
  public static final RegisteredKey issueKeyKey;


  static {
    // The static block runs after keyByField is set and before primaryKeys is built, both by
    // textual order; moving either field past this block would leave keyByField null here or fill
    // primaryKeys with nulls.
    defaultKey = CommonFieldKeys.idKey;

    affectsVersionsKey = RegisteredKey.create("JTI.AFFECTS_VERSIONS", VersionFields[].class);
    attachmentNamesKey = RegisteredKey.create("JTI.ATTACHMENT_NAMES", String[].class);
    componentsKey = RegisteredKey.create("JTI.COMPONENTS", DefaultLinkView[].class);
    customFieldValuesKey = RegisteredKey.create("JTI.CUSTOM_FIELD_VALUES", CustomFieldKeys[].class);
    fixVersionsKey = RegisteredKey.create("JTI.FIX_VERSIONS", VersionFields[].class);
    votesKey = RegisteredKey.create("JTI.VOTES_LONG", Long.class);

    // Only these five keys are registered (type, resolution, status, priority and time tracking
    // below); the other keys reuse IssueField constants directly.
    typeKey = register(RegisteredKey.create("JTI.TYPE", String.class), IssueField.TYPE_ID);
    resolutionKey = register(RegisteredKey.create("JTI.RESOLUTION", String.class), IssueField.RESOLUTION_ID);
    statusKey = register(RegisteredKey.create("JTI.STATUS", String.class), IssueField.STATUS_ID);
    priorityKey = register(RegisteredKey.create("JTI.PRIORITY", String.class), IssueField.PRIORITY_ID);
    assigneeKey = IssueField.ASSIGNEE_USER;
    createdKey = IssueField.CREATED;
    resolvedKey = IssueField.RESOLVED;
    projectKey = IssueField.PROJECT;
    dueDateKey = IssueField.DUE;
    environmentField = IssueField.ENVIRONMENT;

    timeTrackingKey = register(RegisteredKey.create("JTI.TIMETRACKING", String.class), IssueField.ESTIMATE_SECONDS_ALIAS);
    issueKeyKey = IssueField.KEY;
    summaryKey = IssueField.SUMMARY;
    reporterKey = IssueField.REPORTER_USER;
    descriptionKey = IssueField.DESCRIPTION;
    updatedKey = IssueField.UPDATED;
    parentKey = IssueField.PARENT;
  }

  /**
   * Keys whose string values are trimmed in {@link #initialize()}.
   */
  private static final RegisteredKey[] primaryKeys =
    { summaryKey, priorityKey, resolutionKey, statusKey, typeKey};
  private static final RegisteredKey[] noKeys = new RegisteredKey[0];

  /**
   * The twelve fields that IssueBuilder.build copies without conversion.
   */
  public static final IssueField[] allFields = {
    IssueField.ASSIGNEE_USER, IssueField.CREATED, IssueField.RESOLVED, IssueField.PROJECT, IssueField.DUE,
    IssueField.ENVIRONMENT, IssueField.KEY, IssueField.SUMMARY, IssueField.REPORTER_USER, IssueField.DESCRIPTION,
    IssueField.UPDATED, IssueField.PARENT
  };

  /**
   * Built on the first getCustomValues call and then reused for this object; later changes under
   * customFieldValuesKey do not reach it.
   */
  private transient Map customValueMap;

  /**
   * Synchronized so that concurrent first calls build and publish the cache only once.
   */
  public synchronized Map getCustomValues() {
    if (customValueMap == null) {
      customValueMap = Collections15.hashMap();

      CustomFieldKeys[] cfks = (CustomFieldKeys[]) get(IssueValues.customFieldValuesKey);
      if (cfks != null)
        for (CustomFieldKeys cfk : cfks) {
          String id = (String) cfk.get(CustomFieldKeys.customFieldIdKey);
          // An entry without an id fails the assertion when assertions are on and is skipped
          // either way.
          if (id == null) {
            assert false;
            continue;
          }
          String value = (String) cfk.get(CustomFieldKeys.customFieldValueKey);
          String key;
          // The key is id:value when a plain value exists, e.g. id "10010" with value "high" gives
          // "10010:high"; a null or empty value gives just "10010".
          if (value != null && value.length() > 0)
            key = id + ':' + value;
          else
            key = id;

          String[] values = (String[]) cfk.get(CustomFieldKeys.customFieldValuesKey);
          List<String> avalues;
          // No selected values maps to an empty list; otherwise the texts are copied into a
          // read-only list.
          if (values == null || values.length == 0)
            avalues = Collections15.emptyList();
          else {
            avalues = Collections.unmodifiableList(Collections15.arrayList(values));
          }

          customValueMap.put(key, avalues);
        }

      customValueMap = Collections.unmodifiableMap(customValueMap);
    }

    return customValueMap;
  }

  /**
   * Trims the summary, priority, resolution, status and type strings through SyncUtil.
   */
  public void initialize() {
    for (RegisteredKey k : primaryKeys)
      SyncUtil.trimStringValue(this, k);
    for (RegisteredKey k : noKeys) {
      ActAsBlackBox[] objs = (ActAsBlackBox[]) get(k);
      if (objs != null)
        for (ActAsBlackBox obj : objs) {
          if (obj != null)
            obj.persist();
        }
    }
  }
}
