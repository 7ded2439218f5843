/*
 * Declares three registry-backed keys for a custom field's id, its value and its values. The last
 * is typed String[] and the other two String.
 */
package app.issue;

public class CustomFieldKeys extends FieldValues {
  public static final RegisteredKey customFieldIdKey = RegisteredKey.create("CUSTOM_FIELD_ID");
  public static final RegisteredKey customFieldValueKey = RegisteredKey.create("CFV.KEY");
  public static final RegisteredKey customFieldValuesKey = RegisteredKey.create("CFV.VALUES", String[].class);
}
