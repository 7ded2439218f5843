/*
 * Defines two registered keys, named SERVER_TIME and SERVER_TIMEZONE, as shared constants.
 */
package app.issue;

public class ServerTimeKeys extends FieldValues {
  public static final RegisteredKey SERVER_TIME_KEY = RegisteredKey.create("SERVER_TIME");
  public static final RegisteredKey SERVER_TIMEZONE_KEY = RegisteredKey.create("SERVER_TIMEZONE");
}
