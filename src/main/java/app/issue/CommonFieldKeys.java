/*
 * Shared registered keys for common field values, created once when the class loads; LONG_ID is
 * registered with the Long type, IMPLICIT_ORDER through createInteger, and idField wraps idKey as
 * a field-set source.
 */
package app.issue;

public class CommonFieldKeys {
  public static final RegisteredKey nameKey = RegisteredKey.create("NAME");
  public static final RegisteredKey descriptionKey = RegisteredKey.create("COMMON.DESCRIPTION");
  public static final RegisteredKey longIdKey = RegisteredKey.create("LONG_ID", Long.class);
  public static final RegisteredKey idKey = RegisteredKey.create("ID");
  public static final RegisteredKey VALUE = RegisteredKey.create("VALUE");
  public static final RegisteredKey implicitOrderKey = RegisteredKey.createInteger("IMPLICIT_ORDER");
  public static final FieldSetSource idField = FieldValues.sourceFor(idKey);
}
