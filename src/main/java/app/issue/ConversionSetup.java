package app.issue;

import java.util.Map;

/**
 * Records in the store's schema the form in which the connector stores its items, before the
 * connector opens any connection.
 */
public class ConversionSetup {
  static final String SCHEMA_NAME = "jira";
  static final Integer STORED_FORM = Integer.valueOf(1);

  public static void install(Map schema) {
    schema.put(SCHEMA_NAME, STORED_FORM);
  }
}
