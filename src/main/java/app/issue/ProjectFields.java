package app.issue;

public class ProjectFields extends DefaultFilterSettings {
  /**
   * PROJECT_ID reuses CommonFieldKeys.descriptionKey rather than creating a key; the other keys
   * are created here by name.
   */
  public static final RegisteredKey PROJECT_ID = CommonFieldKeys.descriptionKey;
  public static final RegisteredKey PROJECT_KEY = RegisteredKey.create("PROJECT.KEY");
  public static final RegisteredKey LEAD_USER = RegisteredKey.create("LEAD_USER");
  public static final RegisteredKey LEAD_USER_NAME = RegisteredKey.create("LEAD_USER_NAME");
  public static final RegisteredKey PROJECT_SITE_URL = RegisteredKey.create("PROJECT_SITE_URL");
  public static final RegisteredKey PROJECT_URL = RegisteredKey.create("PROJECT.URL");
  /**
   * The project's numeric id as the loaders keep it, which the project handler stores as the id.
   */
  public static final RegisteredKey DEFAULT_PRIORITY = ID;
}
