/*
 * Tracks one pending issue update: its attachments, a change set of field values and custom-field
 * parameters, a token, submission, flag and lock state, and the issue values it is compared
 * against. applyChanges walks the change set's resolved values and parameters and records in it
 * each one that differs from the context issue. reconcileChanges drops entries that already match
 * the issue. Both need setContext first and return early without it. addChange freezes a copy of
 * the attachment list before its first removal, and throttle spaces successive calls about one
 * second apart.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class ChangeTracker {
  private String token;
  /**
   * Filled by addAttachments and shrunk by addChange; callers only see it through an unmodifiable
   * view.
   */
  private final List attachments = Collections15.arrayList();
  /**
   * Created once and never replaced, so edits made through getChangeSet change this tracker's own
   * change set.
   */
  private final IssueRequestParams changeSet = new IssueRequestParams();
  private boolean submitted;
  private Date timestamp;
  /**
   * Wall-clock millis of the last throttled request; it starts at zero, so the first throttle call
   * never sleeps.
   */
  private long lastRequestTime;
  private IssueValues context;
  /**
   * Null until the first addChange; afterwards it holds the attachment list as it was just before
   * that call.
   */
  private List frozenAttachments;
  private boolean flagged = false;
  /**
   * Created lazily by mapIndex, so getIndexMap returns null until the first mapping.
   */
  private Map indexMap;
  private boolean locked = false;

  /**
   * Consistent means the submitted flag equals whether the token is null: submitted with a null
   * token, or not submitted with a token. A mismatch fails the assertion when assertions are
   * enabled, and otherwise logs a warning and returns false.
   */
  public boolean isConsistent() {
    boolean submitted = this.submitted;
    boolean hasToken = token == null;
    if (submitted != hasToken) {
      assert false : submitted + " " + token;
      Log.warn("invalid upload request");
      return false;
    }
    return true;
  }

  public boolean isSubmitted() {
    return submitted;
  }

  public String getToken() {
    return token;
  }

  public List getAttachments() {
    return Collections.unmodifiableList(attachments);
  }

  public List getEffectiveAttachments() {
    return frozenAttachments != null ? frozenAttachments : getAttachments();
  }

  public void setSubmitted(boolean submitted) {
    this.submitted = submitted;
  }

  public IssueRequestParams getChangeSet() {
    return changeSet;
  }

  public void addAttachments(Collection attachments) {
    this.attachments.addAll(attachments);
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setToken(String token) {
    this.token = token;
  }

  @SneakyThrows
  public void throttle() throws InterruptedException {
    long t = System.currentTimeMillis();
    // Milliseconds left until one second after the previous request. For example, last at 10000
    // and now 10300 gives 700 and a 700 ms sleep. Zero or less means a second has passed, and
    // above 1000 (clock moved back) is not waited for.
    long delta = lastRequestTime + 1000L - t;
    if(delta > 0 && delta <= 1000) {
      Thread.sleep(delta);
      // The time is read again after sleeping, so the next call measures from when this request
      // actually went ahead.
      lastRequestTime = System.currentTimeMillis();
    } else {
      lastRequestTime = t;
    }
  }

  public void setContext(IssueValues context) {
    this.context = context;
  }

  public IssueValues getContext() {
    return context;
  }

  public void applyChanges() {
    IssueValues issue = getContext();
    if (issue == null) return;
    // Each resolved field goes through syncField, which ignores fields already set in the change
    // set and records the rest only when they differ from the issue.
    FieldValues values = getChangeSet().resolveValues();
    if (values != null) {
      for (Object key : values.keys()) {
        IssueField field = (IssueField) key;
        Object value = values.get(field);
        syncField(field, value, issue);
      }
    }
    Map params = getChangeSet().getParamsView();
    if (params != null) {
      // Parameters are compared only against the issue's custom field entries; when there are
      // none, no parameter is re-recorded.
      CustomFieldKeys[] customFields = (CustomFieldKeys[])issue.get(IssueValues.customFieldValuesKey);
      if (customFields != null) {
        for (Map.Entry e : (Set<Map.Entry>)params.entrySet()) {
          String key = (String)e.getKey();
          List value = (List)e.getValue();
          syncParam(key, value, customFields);
        }
      }
    }
  }

  /**
   * Finds the first custom field whose id equals the key. The parameter is re-added when that
   * field has values and they differ from the given list in content or order. No matching id, or a
   * field without values, leaves the change set alone.
   */
  private void syncParam(String key, List value, CustomFieldKeys[] customFields) {
    for (CustomFieldKeys customField : customFields) {
      if (!key.equals(customField.get(CustomFieldKeys.customFieldIdKey)))
        continue;
      String[] values = (String[])customField.get(CustomFieldKeys.customFieldValuesKey);
      if (values != null && !value.equals(Collections15.arrayList(values))) {
        getChangeSet().addParams(key, value);
      }
      break;
    }
  }

  private void syncField(IssueField field, Object value, IssueValues issue) {
    FieldValues changedValues = getChangeSet().getValues();
    // Values already present in the change set win and are never overwritten from the resolved
    // set.
    if (changedValues != null && changedValues.has(field)) {
      return;
    }
    if (field == IssueField.LIST_COMPONENT_IDS) syncSelection(issue, IssueValues.componentsKey, value, field);
    else if (field == IssueField.LIST_VERSION_IDS) syncSelection(issue, IssueValues.affectsVersionsKey, value, field);
    else if (field == IssueField.LIST_FIXED_VERSION_IDS) syncSelection(issue, IssueValues.fixVersionsKey, value, field);
    else if (field == IssueField.ASSIGNEE_USER) {
      // The assignee value "-1" is never compared or recorded here.
      if (!"-1".equals(value)) {
        syncValue(issue, field, value, field, value);
      }
    } else {
      // Fields with a registered issue key are compared as strings, so a value 5 becomes "5"
      // against the stored value. Other fields are looked up on the issue with the field itself as
      // key.
      RegisteredKey issueKey = IssueValues.keyFor(field);
      if (issueKey != null) syncValue(issue, issueKey, String.valueOf(value), field, value);
      else syncValue(issue, field, value, field, value);
    }
  }

  /**
   * Compares id lists as unordered sets: a value list [3, 5, 3] becomes {"3", "5"} and is recorded
   * only if it differs from the secondary keys of the issue's entries. Nothing is recorded when
   * the issue has no entries array for the key.
   */
  private void syncSelection(IssueValues issue, RegisteredKey key, Object value, IssueField field) {
    DefaultFilterSettings[] selected = (DefaultFilterSettings[])issue.get(key);
    if (selected != null) {
      Set issueSelection = Collections15.hashSet();
      for (DefaultFilterSettings defaultFilterSettings : selected) {
        issueSelection.add(defaultFilterSettings.get(DefaultFilterSettings.secondaryKey));
      }
      Set valueSelection = Collections15.hashSet();
      for (Iterator iterator1 = ((List)value).iterator(); iterator1.hasNext();) {
        Integer i = (Integer)iterator1.next();
        valueSelection.add(String.valueOf(i));
      }
      if (!valueSelection.equals(issueSelection)) {
        getChangeSet().setValue(field, value);
      }
    }
  }

  private void syncValue(IssueValues issue, RegisteredKey key, Object candidate, IssueField field, Object value) {
    // The original value is recorded, not the candidate, so a string-converted comparison still
    // stores the field's own value.
    if (!Util.equals(candidate, issue.get(key))) {
      getChangeSet().setValue(field, value);
    }
  }

  /**
   * The snapshot is taken only once, so later removals do not change what getEffectiveAttachments
   * reports.
   */
  public void addChange(ModelHolder step) {
    if (frozenAttachments == null)
      frozenAttachments = Collections.unmodifiableList(Collections15.arrayList(attachments));
    attachments.remove(step);
  }

  public boolean isFlagged() {
    return flagged;
  }

  public void flag() {
    flagged = true;
  }

  public void mapIndex(int from, int to) {
    if (indexMap == null) indexMap = Collections15.hashMap();
    indexMap.put(from, to);
  }

  public Map getIndexMap() {
    return indexMap;
  }

  /**
   * Drops from the change set every parameter and field value that already equals the issue's
   * current state. Keys are collected first and removed after each loop, so the maps are not
   * changed while they are iterated.
   */
  public void reconcileChanges() {
    IssueValues issue = getContext();
    if (issue == null) return;

    Map copies = changeSet.getParamsCopy();
    if (copies != null) {
      Map fieldParams = issue.getCustomValues();
      Set keysToRemove = null;
      for (Iterator iterator = copies.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry)iterator.next();
        String key = (String) entry.getKey();
        List existing = (List) fieldParams.get(key);
        // A parameter is dropped only when the issue has a value list for the key and that list
        // equals the copy.
        if (existing != null && Util.equals(existing, entry.getValue())) {
          if (keysToRemove == null) keysToRemove = Collections15.hashSet();
          keysToRemove.add(key);
        }
      }
      if (keysToRemove != null)
        changeSet.removeParams(keysToRemove);
    }

    FieldValues values = changeSet.getValues();
    if (values != null) {
      Set keysToRemove = null;
      for (Iterator iterator = values.keys().iterator(); iterator.hasNext();) {
        IssueField field = (IssueField) iterator.next();
        Object server;
        Object current;
        if (field == IssueField.LIST_COMPONENT_IDS) {
          server = toIdSet(values.get(field));
          current = keysOf(issue, IssueValues.componentsKey);
        } else if (field == IssueField.LIST_VERSION_IDS) {
          server = toIdSet(values.get(field));
          current = keysOf(issue, IssueValues.affectsVersionsKey);
        } else if (field == IssueField.LIST_FIXED_VERSION_IDS) {
          server = toIdSet(values.get(field));
          current = keysOf(issue, IssueValues.fixVersionsKey);
        } else if (field == IssueField.ASSIGNEE_USER) {
          current = issue.get(IssueValues.assigneeKey);
          server = (String)values.get(field);
          // A "-1" assignee counts as matching the current assignee when there are effective
          // attachments, so it is dropped whenever the issue has an assignee.
          if ("-1".equals(server)) {
            List effectiveAttachments = getEffectiveAttachments();
            if (effectiveAttachments != null && effectiveAttachments.size() > 0)
              server = current;
          }
        } else {
          RegisteredKey issueKey = IssueValues.keyFor(field);
          if (issueKey != null) {
            server = String.valueOf(values.get(field));
            current = issue.get(issueKey);
          } else {
            server = values.get(field);
            current = issue.get(field);
          }
        }
        // A null current value never matches, so changes to empty issue fields are kept.
        if (current != null && Util.equals(server, current)) {
          if (keysToRemove == null) keysToRemove = Collections15.hashSet();
          keysToRemove.add(field);
          // Dropping the project also drops its companion project id entry.
          if (field == IssueField.PROJECT) {
            keysToRemove.add(IssueField.PROJECT_ID);
          }
        }
      }
      if (keysToRemove != null)
        changeSet.removeValues(keysToRemove);
    }


  }

  /**
   * Secondary keys of the issue's entries for the key, or an empty set when there are none.
   */
  private Set keysOf(IssueValues issue, TypedKey key) {
    Object object = issue.get(key);
    DefaultFilterSettings[] entries = (DefaultFilterSettings[])object;
    if (entries == null || entries.length == 0) return Collections15.emptySet();
    HashSet keys = Collections15.hashSet();
    for (DefaultFilterSettings entry : entries)
      keys.add(entry.get(DefaultFilterSettings.secondaryKey));
    return keys;
  }

  /**
   * Turns a list of Integer ids into decimal strings so it compares with keysOf results; null
   * gives an empty set.
   */
  private Set toIdSet(Object object) {
    if (object == null) return Collections15.emptySet();
    HashSet set = Collections15.hashSet();
    for (Iterator iterator = ((List)object).iterator(); iterator.hasNext();) {
      Integer integer = (Integer) iterator.next();
      set.add(String.valueOf(integer));
    }
    return set;
  }

  @Override
  public String toString() {
    // Falls back to "?" when there is no token.
    return Util.NN(token, "?");
  }

  public void lock() {
    locked = true;
  }

  public boolean isLocked() {
    return locked;
  }
}
