package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

/**
 * The writes of one store session to one version of an item. The values start as those of the
 * base version; the session's commit makes them a new version of the item.
 */
public class StoreSink implements ArtifactSink {
  private final StoreItem item;
  private final Flags flag;
  private final StoreVersion base;
  private final Map values;
  private boolean written;
  private boolean deleted;
  private boolean completed;
  private boolean errors;

  StoreSink(StoreItem item, Flags flag, StoreVersion base) {
    this.item = item;
    this.flag = flag;
    this.base = base;
    this.values = base == null ? Collections15.hashMap() : Collections15.hashMap(base.getValues());
  }

  public long getId() {
    return item.getId();
  }

  public FieldValue getFieldValue() {
    return item;
  }

  public ItemHistory getHistory() {
    return item;
  }

  public synchronized void set(Object attribute, Object value) {
    if (value == null) {
      remove(attribute);
      return;
    }
    if (!checkOpen(attribute))
      return;
    // A reference to an item that a session is writing, alone or in an array, is stored as the item
    // itself.
    if (value instanceof ArtifactSink)
      value = ((ArtifactSink) value).getFieldValue();
    for (int i = 0; value instanceof Artifact[] && i < ((Artifact[]) value).length; i++)
      if (((Artifact[]) value)[i] instanceof ArtifactSink)
        ((Artifact[]) value)[i] = ((ArtifactSink) ((Artifact[]) value)[i]).getFieldValue();
    if (!Util.equals(values.put(attribute, value), value))
      written = true;
  }

  public synchronized void remove(Object attribute) {
    if (!checkOpen(attribute))
      return;
    if (values.containsKey(attribute)) {
      values.remove(attribute);
      written = true;
    }
  }

  /**
   * Marks the item removed; the commit writes a deleted version.
   */
  public synchronized void delete() {
    if (checkOpen(null)) {
      deleted = true;
      written = true;
    }
  }

  private boolean checkOpen(Object attribute) {
    if (!completed)
      return true;
    Log.warn("write after complete: " + item + " " + attribute);
    errors = true;
    return false;
  }

  public synchronized Object get(Object attribute) {
    return values.get(attribute);
  }

  public synchronized boolean contains(Object attribute) {
    return values.containsKey(attribute);
  }

  public boolean hasBase() {
    return base != null;
  }

  public ArtifactValue getBase() {
    return base;
  }

  /**
   * The issue that the item is stored under, when it holds one; an item stored under none is an
   * issue itself, read with the values written so far.
   */
  public synchronized Issue getIssue() {
    Object issue = values.get(IssueAttributes.ISSUE);
    if (issue == null)
      return new ListedIssue(new StoreVersion(item, Collections15.hashMap(values), base, 0, deleted), null);
    return issue instanceof Issue ? (Issue) issue : null;
  }

  public synchronized boolean isEmpty() {
    return !written;
  }

  public synchronized boolean hasErrors() {
    return errors;
  }

  public synchronized void complete() {
    completed = true;
  }

  public Artifact build() {
    complete();
    return item;
  }

  StoreItem getItem() {
    return item;
  }

  Flags getFlag() {
    return flag;
  }

  synchronized boolean isDeleted() {
    return deleted;
  }

  synchronized Map getValues() {
    return values;
  }

  public String toString() {
    return "sink:" + item + "/" + flag;
  }
}
