package app.issue;

import java.util.List;

/**
 * Maps values received from the server to items of one type in the local store. Each value has a
 * key, which the id field of its item holds: getKey gives the key of a value, initialize writes a
 * new item for a value, and applyChanges updates an existing one. Items are found by their keys
 * among the values known in a context.
 */
public abstract class ArtifactReader<T> implements IssueValueProvider {
  private final Artifact type;
  private final FieldBinding idField;

  protected ArtifactReader(Artifact type, FieldBinding idField) {
    this.type = type;
    this.idField = idField;
  }

  public abstract Object getKey(T value);

  public abstract void initialize(ArtifactSink sink, T value, IssueProvider provider);

  /**
   * Returns whether the item was written without errors.
   */
  public abstract boolean applyChanges(ArtifactSink sink, T value, IssueProvider provider);

  /**
   * The type of the items.
   */
  public Artifact getSource() {
    return type;
  }

  public FieldBinding getIdField() {
    return idField;
  }

  public Object normalizeObject(Object value) {
    return value == null ? null : getKey((T) value);
  }

  public void writeValue(ArtifactSink sink, Object value, IssueProvider provider) {
    initialize(sink, (T) value, provider);
  }

  public boolean storeFieldsObject(ArtifactSink sink, Object value, IssueProvider provider) {
    return applyChanges(sink, (T) value, provider);
  }

  /**
   * The key that the stored version holds in the id field.
   */
  public Object readValue(ArtifactValue issue) {
    return issue == null ? null : issue.get(idField.getKey2());
  }

  public ArtifactValue createBinding(Object key, ContextHolder context) {
    return find(key, context);
  }

  /**
   * The item with the id, or null when the context knows none.
   */
  public ArtifactValue readValue(Integer id, ContextHolder context) {
    return find(id, context);
  }

  /**
   * The item of this type and of the operation's connection whose id field holds the key; else
   * the value of this type that the connection's value lists know under the key's text.
   */
  private ArtifactValue find(Object key, ContextHolder context) {
    if (key == null)
      return null;
    IssueStore store = (IssueStore) context.get(IssueStore.log);
    if (store != null) {
      List found = store.createQuery().under(type, true).where(IssueAttributes.CONTEXT, store.getContext(), true)
        .where(idField.getKey2(), key, false).result().toList();
      if (!found.isEmpty())
        return (ArtifactValue) found.get(0);
    }
    ArtifactValue known = ArtifactResolver.findCompatibleVersion(context, String.valueOf(key), type);
    // The value lists of the type's fields hold values of other types too.
    return known != null && FieldUtils.equal(type, (Artifact) known.get(IssueAttributes.SOURCE, Artifact.class)) ? known : null;
  }
}
