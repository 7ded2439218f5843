package app.issue;

import java.util.Map;
import java.util.SortedSet;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Ties an artifact key to the value type stored under it, and to whether the value may be absent.
 */
public class FieldBinding {
  final Artifact key;

  private final Class valueType;
  /** Whether the value can be undefined. */
  private final boolean allowNull;

  final boolean silent;

  public FieldBinding(Artifact key, Class valueType, boolean allowNull) {
    this(key, valueType, allowNull, false);
  }

  public FieldBinding(Artifact key, Class valueType, boolean allowNull, boolean silent) {
    this.key = key;
    this.valueType = valueType;
    this.allowNull = allowNull;
    this.silent = silent;
  }

  /**
   * A null value trips the assertion; with assertions off, nothing is written.
   */
  public void setValue(ArtifactSink writer, Object value) {
    assert value != null : getKey();
    if (value != null)
      writeValue(writer, value);
  }

  private String getKey() {
    return ((FieldType) key.getFieldValue().getAttribute(FieldType.class)).getName();
  }

  /**
   * A null value removes the key only when nulls are allowed. Otherwise the write is dropped.
   */
  protected final void writeValue(ArtifactSink writer, Object value) {
    assert allowNull || value != null : getKey();
    assert checkType(value);
    if (!allowNull && value == null)
      return;
    if (value == null)
      writer.remove(key);
    else
      writer.set(key, value);
  }

  public FieldType getFieldConfig() {
    return (FieldType) key.getFieldValue().getAttribute(FieldType.class);
  }

  public Artifact getKey2() {
    return key;
  }

  /**
   * The attribute the values are stored under, as ItemCreator takes it.
   */
  public Artifact getColumnKey() {
    return key;
  }

  /**
   * The attribute the values are stored under, as the model registry takes it.
   */
  public Artifact getRef() {
    return key;
  }

  /**
   * The attribute the values are stored under, as filters and queries name it.
   */
  public Artifact getAttribute() {
    return key;
  }

  /**
   * The field's stored item, the key of its registry entries.
   */
  public FieldKey getFieldKey() {
    return getFieldConfig();
  }

  public Class getValueType() {
    return valueType;
  }

  public Expression createCommand(Object value, CommandFactory factory) {
    assert checkType(value);
    return factory.equalTo(key, value, silent);
  }

  public Expression equalTo(Object value, CommandFactory factory) {
    return createCommand(value, factory);
  }

  /**
   * Always returns true so it can sit inside an assert. The type check therefore runs only with
   * assertions enabled.
   */
  private boolean checkType(Object value) {
    assert value == null || valueType.isInstance(value) : value + " expected: " + valueType;
    return true;
  }

  /**
   * Narrows the query to the items that hold the value.
   */
  public void storeValue(ItemQuery query, Object value) {
    assert checkType(value);
    query.where(key, value, silent);
  }

  public void storeValue(EditContext builder, Object value) {
    assert checkType(value);
    builder.getWriter().set(key, value);
  }

  public Object readValue(Bindings values) {
    return values == null ? null : values.get(valueType);
  }

  /**
   * The value stored in the version under this binding's key, or null when there is none (as for
   * the missing base version of a new item).
   */
  public Object get(ArtifactValue version) {
    return version == null ? null : readValue(version.getBindings(key));
  }

  public Object readValue(ArtifactValue version) {
    return get(version);
  }

  /**
   * The value of the item, read as loadValue does.
   */
  public Object get(Artifact item) {
    return loadValue(item);
  }

  public void set(ArtifactSink writer, Object value) {
    setValue(writer, value);
  }

  /**
   * The attribute the values are stored under (see getKey2).
   */
  public Artifact getArtifact() {
    return key;
  }

  /**
   * Writes the value into the sink (see setValue).
   */
  public void apply(ArtifactSink writer, Object value) {
    setValue(writer, value);
  }

  public void put(ArtifactSink writer, Object value) {
    setValue(writer, value);
  }

  /**
   * Points the sink's item at the other item; a null one removes the reference.
   */
  public void bind(ArtifactSink writer, Artifact item) {
    setOrUnsetValue(writer, item);
  }

  public <T> T getValue(ArtifactValue version) {
    return (T) get(version);
  }

  /**
   * The value of the item, read as loadValue does: a sink gives the value it is writing.
   */
  public <T> T getValue(Artifact item) {
    return loadValue(item);
  }

  /**
   * The value stored in the item's current version, or null.
   */
  public <T> T getStoredValue(Artifact item) {
    return (T) get(item.getHistory().getCurrent());
  }

  public <T> T loadValue(Artifact issue) {
    return (T) toIssue(issue).get(key, valueType);
  }

  public void unset(ArtifactSink modifiable) {
    unsetValue(modifiable);
  }

  protected final void unsetValue(ArtifactSink modifiable) {
    // A binding that doesn't allow null keeps its existing value and only logs a warning.
    if (!allowNull && modifiable.getIssue().get(key) != null) {
      Log.warn("not unsetting " + getKey());
      return;
    }
    modifiable.remove(key);
  }

  public void setOrUnsetValue(ArtifactSink modifiable, Object value) {
    if (value != null) {
      setValue(modifiable, value);
    } else {
      unset(modifiable);
    }
  }

  public SortedSet getValuesDesc(IssueSelection issue) {
    assert Artifact.class.isAssignableFrom(valueType) : valueType;
    return issue.getSecondary(key);
  }

  public SortedSet getValuesAsc(IssueSelection issue) {
    assert Artifact.class.isAssignableFrom(valueType) : valueType;
    return issue.getPrimary(key);
  }

  public Object loadValueOrFail(Artifact issue) {
    assert !allowNull : getKey();
    Object value = loadValue(issue);
    assert value != null : issue + " " + getKey();
    return value;
  }

  /**
   * Sets the value, compares it to the old value.
   */
  public boolean updateIfChanged(ArtifactSink modifiable, Object newValue) {
    // A null new value never clears the field and returns false. True means a differing value was
    // written.
    if (newValue == null) return false;
    Object oldValue = loadValue(modifiable.getIssue());
    if (Util.equals(oldValue, newValue)) {
      return false;
    }
    setValue(modifiable, newValue);
    return true;
  }

  public static FieldBinding create(ArtifactStore factory, NameNode pid,
    String importance, TypedKey fieldName, Class type, boolean allowNull)
  {
    Artifact key = factory.getOrCreate(pid.getPath(),
      FieldBuilder.toTypedKeys(FieldBuilder.createAttributeMap(importance, fieldName)));
    return new FieldBinding(key, type, allowNull);
  }

  public void putInto(Map source, Object value) {
    source.put(key, value);
  }

  public ViewFactory2 createBinding(Artifact valueHolder) {
    return new FieldValueResolver(this, valueHolder);
  }

  /**
   * With no bindings this returns true.
   */
  public static boolean allEqual(Issue issue1, Issue issue2, FieldBinding ... bindings) {
    for (FieldBinding binding : bindings) {
      Artifact value1 = (Artifact) binding.loadValue(issue1);
      Artifact value2 = (Artifact) binding.loadValue(issue2);
      if (!Util.equals(value1, value2))
        return false;
    }
    return true;
  }

  /**
   * A missing entry gives null. A present entry is expected to hold a value of the bound type.
   */
  public Object readFromMap(Map values) {
    final Bindings bindings = (Bindings) values.get(getKey2());
    if (bindings == null) return null;
    Object value = bindings.get(valueType);
    assert value != null : bindings + " " + valueType;
    return value;
  }

  /**
   * An Issue is returned as is, then a sink yields its issue, then any other artifact yields its
   * item's latest stored value.
   */
  public static ArtifactValue toIssue(Artifact issueHolder) {
    if (issueHolder instanceof Issue)
      return (Issue) issueHolder;
    else if (issueHolder instanceof ArtifactSink)
      return ((ArtifactSink) issueHolder).getIssue();
    else
      return issueHolder.getFieldValue().getArtifactValue();
  }

  public Object getFromMap(Map map) {
    return readValue((Bindings) map.get(key));
  }

  public static FieldBinding create(FieldSpec field, boolean allowNull) {
    return new FieldBinding(FieldKeys.keyOf(field), field.getType(), allowNull);
  }
}
