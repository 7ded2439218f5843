package app.issue;

/**
 * Makes values of a field from their names, as the user types them, and tells which value a name
 * stands for.
 */
public interface TextProvider {
  FieldValue2 createValue(String name);

  boolean matchesName(FieldValue2 value, String name);
}
