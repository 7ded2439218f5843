/*
 * Field-value holder whose key constants alias the common name and id keys, with a persist step
 * that trims the stored name.
 */
package app.issue;

public class DefaultFilterSettings extends FieldValues {
  public static final RegisteredKey primaryKey = CommonFieldKeys.nameKey;
  public static final RegisteredKey secondaryKey = CommonFieldKeys.idKey;
  public static final RegisteredKey NAME_KEY = CommonFieldKeys.nameKey;
  public static final RegisteredKey ID_KEY = CommonFieldKeys.idKey;
  /**
   * NAME, NAME_KEY and primaryKey are the same key object, as are ID, ID_KEY and secondaryKey.
   */
  public static final RegisteredKey NAME = primaryKey;
  public static final RegisteredKey ID = secondaryKey;

  public void persist() {
    // Only the string under the name key is trimmed; other values are left as they are.
    SyncUtil.trimStringValue(this, primaryKey);
  }

}
