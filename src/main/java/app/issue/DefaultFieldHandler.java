package app.issue;

/**
 * A named object of the server: an id and a name, as in DefaultFilterSettings.
 */
public class DefaultFieldHandler extends DefaultFilterSettings {
  public static final RegisteredKey ID_KEY = CommonFieldKeys.idKey;
  public static final RegisteredKey NAME_KEY = CommonFieldKeys.nameKey;
}
