package app.issue;

/**
 * The stored item that describes a field of issues.
 */
public interface FieldType extends FieldKey {
  String getName();

  /**
   * The codec of the field's values when they are kept as raw bytes.
   */
  default BytesCodec getCodec() {
    return BytesCodec.RAW;
  }

  /**
   * The key that the field's columns are sorted by: its name.
   */
  default SortKey getSortKey() {
    return SortKey.of(getName());
  }

  /**
   * The key that the field's columns are grouped under: its name.
   */
  default String getGroupKey() {
    return getName();
  }
}
