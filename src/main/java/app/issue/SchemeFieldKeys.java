/*
 * Keys for scheme fields: id, name and description are the common key objects themselves, and only
 * the type gets a key of its own.
 */
package app.issue;

public class SchemeFieldKeys extends FieldValues {
  public static final RegisteredKey SCHEME_ID = CommonFieldKeys.longIdKey;
  public static final RegisteredKey SCHEME_NAME = CommonFieldKeys.nameKey;
  public static final RegisteredKey SCHEME_DESCRIPTION = CommonFieldKeys.descriptionKey;
  public static final RegisteredKey SCHEME_TYPE = RegisteredKey.create("SCHEME.TYPE");
}
