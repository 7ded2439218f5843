/*
 * Mutable request that gathers what an issue update sends: typed field values, string parameters
 * keyed by tag, attachments, upload sources and targets, pairs and triples, two Boolean flags,
 * tags, labels, raw values and errors. Each collection is created on its first add, so null means
 * nothing was added. The first removeValue/removeValues call snapshots the field values and the
 * first removeParams call snapshots the parameters. resolveValues, getRawValue and getParamsView
 * then see the state from before those removals.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;

public class IssueRequestParams implements Cloneable {
  FieldValues values;
  /**
   * Maps each tag to a List of string values in insertion order; adding a tag again replaces its
   * earlier list.
   */
  Map params;
  List attachments;
  private List sources;
  private List targets;
  private MapConsumer hook;
  List pairs;
  List tuples;
  private List moved;
  private List archived;
  List errors;
  Boolean secondaryFlag;
  Boolean primaryFlag;
  List tags;
  List labels;
  /**
   * Snapshot of values taken before the first removal; null until then.
   */
  private FieldValues cachedValues;
  /**
   * Unmodifiable deep copy of params taken before the first removeParams; null until then.
   */
  private Map unmodifiableParams;
  /**
   * Read by getRawValue only when the field values have nothing for the key. The field is final,
   * so clones share this map.
   */
  private final Map rawValues = Collections15.<Object, Object>hashMap();
  private Integer number;

  public IssueRequestParams() {
  }

  public FieldValues getValues() {
    return values;
  }

  /**
   * Prefers the pre-removal snapshot, so values removed later can still be read through
   * getRawValue.
   */
  FieldValues resolveValues() {
    return cachedValues != null ? cachedValues : getValues();
  }

  /**
   * Attachments are kept in call order; removeAttachment drops the first equal CommentData.
   */
  public void addAttachment(int fileSize, String mimeType, String id, String name) {
    List atts = attachments;
    if (atts == null) {
      atts = Collections15.arrayList();
      attachments = atts;
    }
    atts.add(new CommentData(fileSize, mimeType, id, name));
  }

  public Object getValue(IssueField field) {
    return values != null ? values.get(field) : null;
  }

  /**
   * VOTED and WATCHING go to the Boolean flags and must carry Boolean values, otherwise the cast
   * throws ClassCastException. Every other field goes into values, which is created on first use.
   * The List cast selects the put overload for lists.
   */
  public void setValue(IssueField field, Object value) {
    if (field == IssueField.VOTED) {
      secondaryFlag = (Boolean) value;
    } else if (field == IssueField.WATCHING) {
      primaryFlag = (Boolean) value;
    } else {
      FieldValues vals = values;
      if (vals == null) {
        values = vals = new FieldValues();
      }
      if (value instanceof List) {
        vals.put(field, (List) value);
      } else {
        vals.put(field, value);
      }
    }
  }

  /**
   * These helpers go through setValue, so their strings land in values like any other field value.
   */
  public void resetSort() {
    setValue(IssueField.ASSIGNEE_USER, "-1");
  }

  public void clearSort() {
    setValue(IssueField.ASSIGNEE_USER, "");
  }

  public void clearGroup() {
    setValue(IssueField.REPORTER_USER, "");
  }

  public void addParam(String tag, String value) {
    // Wraps the value in an immutable singleton list; copies made by copyParams turn it into a
    // mutable list.
    putParam(tag, Collections.singletonList(value));
  }

  public void addParams(String tag, List value) {
    // Copies the caller's list, so later changes to it don't reach the request.
    putParam(tag, Collections15.arrayList(value));
  }

  private void putParam(String tag, List value) {
    Map p = params;
    if (p == null) {
      // The linked map keeps tags in insertion order for getAffectedFields. Copies from
      // getParamsCopy, copyParams and clone are hash maps and lose that order.
      params = p = Collections15.linkedHashMap();
    }
    p.put(tag, value);
  }

  public void addPair(String custom, String standard) {
    List p = pairs;
    if (p == null) {
      pairs = p = Collections15.arrayList();
    }
    p.add(ComponentPair.of(custom, standard));
  }

  public void addTriple(int custom, int standard, boolean include) {
    List p = tuples;
    if (p == null) {
      tuples = p = Collections15.arrayList();
    }
    p.add(Triple.of(custom, standard, include));
  }

  public List getPairs() {
    return pairs;
  }

  public List getTriples() {
    return tuples;
  }

  public List getMoved() {
    return moved;
  }

  public List getArchived() {
    return archived;
  }

  /**
   * Returns a copy of the parameter map.
   */
  public Map getParamsCopy() {
    return params == null ? null : Collections15.hashMap(params);
  }

  public Map getParamsView() {
    return unmodifiableParams != null ? unmodifiableParams : getParamsCopy();
  }

  /**
   * The names of the fields that this request sets: the value keys, then the parameter tags. Null
   * when neither was set.
   */
  public List getAffectedFields() {
    if (values == null && params == null)
      return null;
    List fields = Collections15.arrayList();
    if (values != null)
      for (Iterator it = values.keys().iterator(); it.hasNext();)
        fields.add(((TypedKey) it.next()).getName());
    if (params != null)
      fields.addAll(params.keySet());
    return fields;
  }

  public List getAttachmentsCopy() {
    return attachments == null ? null : Collections15.arrayList(attachments);
  }

  /**
   * Stores two tags, the given one and tag + ":1". Example: addParamDefault("x", "10") yields
   * x=[10] and x:1=[-1].
   */
  public void addParamPair(String tag, String value1, String value2) {
    addParam(tag, value1);
    String s = tag + ":1";
    addParam(s, value2);
  }

  public void addParamDefault(String tag, String value) {
    addParamPair(tag, value, "-1");
  }

  public void removeAttachment(CommentData item) {
    List atts = attachments;
    if (atts != null) {
      atts.remove(item);
    }
  }

  /**
   * The snapshot is taken only once, before the first removal, so later removals don't overwrite
   * it.
   */
  public void removeValue(TypedKey fieldKey) {
    FieldValues val = values;
    if (val != null) {
      if (cachedValues == null) {
        cachedValues = values.copy();
      }
      val.remove(fieldKey);
    }
  }

  public void removeValues(Collection fieldKeys) {
    FieldValues val = values;
    if (val != null) {
      if (cachedValues == null) {
        cachedValues = values.copy();
      }
      Iterator it = fieldKeys.iterator();
      while (it.hasNext()) {
        TypedKey fieldKey = (TypedKey) it.next();
        val.remove(fieldKey);
      }
    }
  }

  /**
   * Snapshots an unmodifiable deep copy on the first call, then removes the tags from the live
   * map; getParamsView returns that snapshot from then on.
   */
  public void removeParams(Set keys) {
    Map current = params;
    if (current != null) {
      if (unmodifiableParams == null) {
        unmodifiableParams = Collections.unmodifiableMap(copyParams());
      }
      current.keySet().removeAll(keys);
    }
  }

  /**
   * Only attachments, params and field values count. Flags, pairs, triples, uploads, tags or
   * labels on their own give false.
   */
  public boolean hasContent() {
    List atts = attachments;
    if (atts != null && atts.size() > 0) {
      return true;
    }
    Map ps = params;
    if (ps != null && ps.size() > 0) {
      return true;
    }
    FieldValues val = values;
    if (val != null && val.keys().size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Not compared: targets, hook, moved, archived, errors, raw values, the snapshots and number.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    IssueRequestParams that = (IssueRequestParams) o;

    if (pairs != null ? !pairs.equals(that.pairs) : that.pairs != null) {
      return false;
    }
    if (attachments != null? !attachments.equals(that.attachments) : that.attachments != null) {
      return false;
    }
    if (secondaryFlag != null? !secondaryFlag.equals(that.secondaryFlag) : that.secondaryFlag != null) {
      return false;
    }
    if (primaryFlag != null? !primaryFlag.equals(that.primaryFlag) : that.primaryFlag != null) {
      return false;
    }
    if (params != null ? !params.equals(that.params) : that.params != null) {
      return false;
    }
    if (tuples != null ? !tuples.equals(that.tuples) : that.tuples != null) {
      return false;
    }
    if (sources != null ? !sources.equals(that.sources) : that.sources != null) {
      return false;
    }
    if (values != null ? !values.equals(that.values) : that.values != null) {
      return false;
    }
    if (tags != null ? !tags.equals(that.tags) : that.tags != null) {
      return false;
    }
    if (labels != null ? !labels.equals(that.labels) : that.labels != null) {
      return false;
    }

    return true;
  }

  /**
   * Combines the same ten fields that equals compares, so equal requests hash alike.
   */
  public int hashCode() {
    int result;
    result = (values != null ? values.hashCode() : 0);
    result = 31 * result + (params != null ? params.hashCode() : 0);
    result = 31 * result + (attachments != null ? attachments.hashCode() : 0);
    result = 31 * result + (sources != null ? sources.hashCode() : 0);
    result = 31 * result + (pairs != null ? pairs.hashCode() : 0);
    result = 31 * result + (tuples != null ? tuples.hashCode() : 0);
    result = 31 * result + (primaryFlag != null ? primaryFlag.hashCode() : 0);
    result = 31 * result + (secondaryFlag != null ? secondaryFlag.hashCode() : 0);
    result = 31 * result + (tags == null ? 0 : tags.hashCode());
    result = 31 * result + (labels == null ? 0 : labels.hashCode());
    return result;
  }

  /**
   * Lists, params and values are copied one level deep. Sources, targets, moved, archived, hook,
   * number, both snapshots and the raw-value map stay shared with the original.
   */
  public IssueRequestParams clone() {
    try {
      IssueRequestParams n = (IssueRequestParams) super.clone();
      n.attachments = attachments == null ? null : Collections15.arrayList(attachments);
      n.params = params == null ? null : copyParams();
      n.values = values == null ? null : values.copy();
      n.pairs = pairs == null ? null : Collections15.arrayList(pairs);
      n.tuples = tuples == null ? null : Collections15.arrayList(tuples);
      n.errors = errors == null ? null : Collections15.arrayList(errors);
      n.secondaryFlag = secondaryFlag;
      n.primaryFlag = primaryFlag;
      n.tags = tags == null ? null : Collections15.arrayList(tags);
      n.labels = labels == null ? null : Collections15.arrayList(labels);
      return n;
    } catch (CloneNotSupportedException e) {
      // Can't occur while the class implements Cloneable; it is wrapped as an Error so that clone
      // declares no checked exception.
      throw new Error(String.valueOf(this));
    }
  }

  /**
   * Copies each value list into its own ArrayList, so the copy and the live map never share a
   * list.
   */
  private Map copyParams() {
    assert params != null;
    Map result = Collections15.hashMap();
    for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      List value = (List) entry.getValue();
      result.put(entry.getKey(), Collections15.arrayList(value));
    }
    return result;
  }

  /**
   * 	Resets value by setting it to -1. Similar to {@link #resetSort()}
   */
  public void resetInt(IssueField field) {
    setValue(field, -1);
  }

  /**
   * Does nothing unless sources is non-empty, and targets are then appended only when non-empty.
   * The first non-null hook is kept; a different later hook fails the assertion, or is logged and
   * ignored when assertions are off.
   */
  public void addUploads(List sources, List targets, MapConsumer hook) {
    if (sources == null || sources.size() == 0) {
      return;
    }
    List srcs = this.sources;
    if (srcs == null) {
      this.sources = srcs = Collections15.arrayList();
    }
    srcs.addAll(sources);
    if (targets != null && targets.size() > 0) {
      List trgs = this.targets;
      if (trgs == null) {
        this.targets = trgs = Collections15.arrayList();
      }
      trgs.addAll(targets);
    }
    if (hook != null) {
      if (this.hook != null) {
        assert hook == this.hook : this;
        if (hook != this.hook) {
          Log.warn("different upload hooks are not supported" + " | " + hook + " " + this.hook);
        }
      } else {
        this.hook = hook;
      }
    }
  }

  public List getSources() {
    return sources;
  }

  public List getTargets() {
    return targets;
  }

  public MapConsumer getHook() {
    return hook;
  }

  /**
   * Removes the first equal triple if there is one, and always appends the item to archived, even
   * when it was not in the list.
   */
  public void archiveTriple(Triple item) {
    List list = tuples;
    if (list != null) {
      list.remove(item);
    }
    if (archived == null) {
      archived = Collections15.arrayList();
    }
    archived.add(item);
  }

  /**
   * Same contract as archiveTriple, for pairs: the item goes to moved whether or not it was found.
   */
  public void moveFromPairs(ComponentPair item) {
    List list = pairs;
    if (list != null) {
      list.remove(item);
    }
    List list2 = moved;
    if (list2 == null) {
      moved = list2 = Collections15.arrayList();
    }
    list2.add(item);
  }

  /**
   * The error methods share the instance lock, and getErrors returns the live list rather than a
   * copy.
   */
  public synchronized void addError(String message) {
    List errs = errors;
    if (errs == null)
      errors = errs = Collections15.arrayList();
    errs.add(message);
  }

  public synchronized List getErrors() {
    return errors;
  }

  /**
   * Throws only when at least one error was added, passing the whole list to
   * UploadNotPossibleError.create.
   */
  public synchronized void throwErrors() {
    List errs = errors;
    if (errs != null && errs.size() != 0)
      throw UploadNotPossibleError.create(errs);
  }

  /**
   * tags and labels become non-null on their first add, so each counts here once any value was
   * added.
   */
  public boolean hasFlags() {
    return secondaryFlag != null || primaryFlag != null || tags != null || labels != null;
  }
  public Boolean getPrimaryFlag() {
    return primaryFlag;
  }

  public Boolean getSecondaryFlag() {
    return secondaryFlag;
  }

  /**
   * Returns an unmodifiable copy, or null when no tag was added.
   */
  public List getTags() {
    return tags != null ? Collections15.unmodifiableListCopy(tags) : null;
  }

  public List getLabels() {
    return labels != null ? Collections15.unmodifiableListCopy(labels) : null;
  }

  public void addTag(IssueField key, String value) {
    // Tags and labels both accept only LIST_WATCHERS. Other keys assert, and are silently dropped when
    // assertions are off.
    if (key == IssueField.LIST_WATCHERS) {
      List t = tags;
      if (t == null) {
        tags = t = Collections15.arrayList();
      }
      t.add(value);
    } else {
      assert false : key + " " + value;
    }
  }

  /**
   * Same contract as addTag, filling labels.
   */
  public void addLabel(IssueField key, String value) {
    if (key == IssueField.LIST_WATCHERS) {
      List l = labels;
      if (l == null) {
        labels = l = Collections15.arrayList();
      }
      l.add(value);
    } else {
      assert false : key + " " + value;
    }
  }

  public Integer getNumber() {
    return number;
  }

  /**
   * Write-once: the assertion fails if a number was already set.
   */
  public void setNumber(Integer number) {
    assert this.number == null : this.number + " " + number;
    this.number = number;
  }

  /**
   * Looks the value up in the saved copy of the field values first, then among the raw values.
   */
  public Object getRawValue(IssueField key) {
    // A key the field values map to null falls through to the raw values.
    if (resolveValues() != null) {
      Object o = resolveValues().get(key);
      if (o != null)
        return o;
    }
    return key.getFrom(rawValues);
  }

  /**
   * A null value removes the key; otherwise the key must not have a raw value yet, as the
   * assertion checks.
   */
  public void putRawValue(IssueField key, Object value) {
    if (value == null)
      rawValues.remove(key);
    else {
      assert rawValues.get(key) == null : key + " " + rawValues.get(key) + " " + value;
      key.putTo(rawValues, value);
    }
  }
}
