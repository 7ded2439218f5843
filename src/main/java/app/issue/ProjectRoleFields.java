package app.issue;

public class ProjectRoleFields extends DefaultFilterSettings {
  /**
   * Same key objects as in CommonFieldKeys, not separate keys.
   */
  public static final RegisteredKey longIdKey = CommonFieldKeys.longIdKey;

  public static final RegisteredKey descriptionKey = CommonFieldKeys.descriptionKey;

  public static final RegisteredKey nameKey = CommonFieldKeys.nameKey;

  public static final RegisteredKey isProjectRole = RegisteredKey.create("IS_PROJECT_ROLE");
}
