/*
 * Declares the registered LABEL_MAP key, typed as a Map.
 */
package app.issue;

import java.util.Map;

public class LabelFields {
  public static final RegisteredKey labelMapKey = RegisteredKey.create("LABEL_MAP", Map.class);
}
