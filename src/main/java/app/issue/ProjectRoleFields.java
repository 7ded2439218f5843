package app.issue;

public class ProjectRoleFields extends DefaultFilterSettings {
  /**
   * Same key objects as in CommonFieldKeys, not separate keys.
   */
  public static final RegisteredKey longIdKey = CommonFieldKeys.longIdKey;

  public static final RegisteredKey descriptionKey = CommonFieldKeys.descriptionKey;

  /**
   * The id that a group or role is found under; a group's id is its name.
   */
  public static final RegisteredKey nameKey = ID;

  public static final RegisteredKey isProjectRole = RegisteredKey.create("IS_PROJECT_ROLE");
}
