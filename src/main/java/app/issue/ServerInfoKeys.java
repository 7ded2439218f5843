/*
 * Declares registered keys for server information values; buildDate is registered with Date as its
 * type, the others without one.
 */
package app.issue;

import java.util.Date;

/**
 * Keys of server information values.
 */
public class ServerInfoKeys extends FieldValues {
  public static final RegisteredKey baseUrl = RegisteredKey.create("BASE_URL");


  public static final RegisteredKey buildDate = RegisteredKey.create("BUILD_DATE", Date.class);


  public static final RegisteredKey buildNumber = RegisteredKey.create("BUILD_NUMBER");


  public static final RegisteredKey edition = RegisteredKey.create("EDITION");

  public static final RegisteredKey serverVersion = RegisteredKey.create("SERVER.VERSION");
}
