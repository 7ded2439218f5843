package app.issue;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * One field of an edited or shown issue. Its value is kept under the same key in the issue's
 * handle and in the session where it is edited; load copies it from the handle into the session,
 * save copies it back.
 */
public class FilterOperator<T> {
  /**
   * Gives the name of an operator.
   */
  public static final FieldSetSource<FilterOperator, String> NAME = new FieldSetSource<FilterOperator, String>() {
    public String convert(FilterOperator operator) {
      return operator == null ? null : operator.getName();
    }
  };

  private final String fieldKey;
  private final String name;
  private final TypedKey key;
  private final ValueWriter writer;

  public FilterOperator(String fieldKey, String name) {
    this(fieldKey, name, null);
  }

  public FilterOperator(String fieldKey, String name, ValueWriter writer) {
    this.fieldKey = fieldKey;
    this.name = name;
    this.key = TypedKey.create(fieldKey);
    this.writer = writer;
  }

  /**
   * Writes this field's value as staged in a session with the field's writer; null when the field
   * has no writer.
   */
  public ValueWriter<SessionContext> getValueWriter() {
    if (writer == null)
      return null;
    return new ValueWriter<SessionContext>() {
      public void write(OutputFormat format, TextSink sink, SessionContext context) {
        writer.write(format, sink, getValue(context));
      }
    };
  }

  public String getFieldKey() {
    return fieldKey;
  }

  public String getName() {
    return name;
  }

  /**
   * The key that the field's value is kept under in a handle or a session.
   */
  public TypedKey getKey() {
    return key;
  }

  /**
   * True when the handle holds a value of this field.
   */
  public boolean accepts(ObservableHandle handle) {
    return handle.getValue(key) != null;
  }

  public T getValue(ObservableHandle handle) {
    return (T) handle.getValue(key);
  }

  public T getValue(SessionContext context) {
    return (T) context.getValue(key);
  }

  /**
   * The value of this field as the store last holds it for the item, as fetch.
   */
  public T getValue(Artifact item) {
    return fetch(item);
  }

  public T get(SessionContext context) {
    return getValue(context);
  }

  /**
   * The value of this field as the store last holds it for the item; null when none is stored.
   */
  public T fetch(Artifact item) {
    FieldValue stored = item.getFieldValue();
    ArtifactValue value = stored == null ? null : stored.getArtifactValue();
    return value == null ? null : (T) value.get(key);
  }

  public boolean hasValue(SessionContext context) {
    return context.containsKey(key);
  }

  public void setValue(SessionContext context, T value) {
    context.putValue(key, value);
  }

  public void load(SessionContext context, ObservableHandle handle) {
    setValue(context, getValue(handle));
  }

  public void save(ObservableHandle handle, SessionContext context) {
    handle.putValue(key, getValue(context));
  }

  /**
   * Copies the value from one session into another.
   */
  public void apply(SessionContext to, SessionContext from) {
    setValue(to, getValue(from));
  }

  public boolean isEqual(SessionContext context1, SessionContext context2) {
    return Util.equals(getValue(context1), getValue(context2));
  }

  /**
   * Orders two values of this field: null first, then by natural order, else by the shown name.
   */
  public int compare(T a, T b) {
    if (a == null || b == null)
      return a == b ? 0 : a == null ? -1 : 1;
    if (a instanceof Comparable)
      return ((Comparable) a).compareTo(b);
    if (a instanceof FieldValue && b instanceof FieldValue)
      return String.valueOf(((FieldValue) a).getDisplayName()).compareTo(String.valueOf(((FieldValue) b).getDisplayName()));
    return String.valueOf(a).compareTo(String.valueOf(b));
  }

  public String toString() {
    return fieldKey;
  }
}
