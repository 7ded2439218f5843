package app.issue;

/**
 * Makes the values of a field from the names the user types.
 */
public abstract class ValueFactory implements TextProvider {
  public abstract FieldValue2 createValue(String name);
}
