package app.issue;

/**
 * A field binding as the source of a table column: the column shows the values that the items of
 * the owner type keep under the binding's key; a list column lists them.
 */
public class FieldColumnSource implements KeyedColumnSource, ListColumnSource, KeyHolder, SortableColumnSource {
  private final FieldBinding binding;
  private final Artifact owner;

  public FieldColumnSource(FieldBinding binding, Artifact owner) {
    this.binding = binding;
    this.owner = owner;
  }

  /**
   * The binding's key, the stored item that describes the field.
   */
  public FieldType getKey() {
    return (FieldType) binding.getKey2();
  }

  public String getId() {
    return String.valueOf(getKey().getId());
  }

  public String getName() {
    return getKey().getName();
  }

  /**
   * The values are shown as they are stored.
   */
  public Object getConvertor() {
    return null;
  }

  public Artifact getOwnerKey() {
    return owner;
  }

  public Artifact getListKey() {
    return binding.getKey2();
  }

  public Artifact getItemKey() {
    return binding.getKey2();
  }
}
