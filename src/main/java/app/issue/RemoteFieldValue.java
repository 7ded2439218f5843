/*
 * Registers keys for a remote field value's id and its string-array values.
 */
package app.issue;

public class RemoteFieldValue extends FieldValues {
  public static final RegisteredKey FIELD_ID = RegisteredKey.create("FIELD_ID");
  public static final RegisteredKey FIELD_VALUES = RegisteredKey.create("FIELD.VALUES", String[].class);
}
