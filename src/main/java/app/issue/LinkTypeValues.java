package app.issue;

/**
 * Reads the value that a bound selector shows.
 */
class LinkTypeValues {
  public static FieldValue2 valueOf(ComponentBinding binding) {
    Object value = binding.getValue();
    return value instanceof FieldValue2 ? (FieldValue2) value : null;
  }
}
