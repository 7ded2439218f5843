/*
 * Seven registered boolean keys, each created under an ALLOW_ name, for permission flags such as
 * attachments, issue linking and voting. Being static finals, they are created once when the class
 * loads.
 */
package app.issue;

public class ProjectPermissionKeys extends FieldValues {
  public static final RegisteredKey ATTACHMENTS_ALLOWED = RegisteredKey.createBoolean("ALLOW_ATTACHMENTS");
  public static final RegisteredKey ISSUE_LINKING_ALLOWED = RegisteredKey.createBoolean("ALLOW_ISSUE_LINKING");
  public static final RegisteredKey SUB_TASKS_ALLOWED = RegisteredKey.createBoolean("ALLOW_SUB_TASKS");
  public static final RegisteredKey TIME_TRACKING_ALLOWED = RegisteredKey.createBoolean("ALLOW_TIME_TRACKING");
  public static final RegisteredKey UNASSIGNED_ISSUES_ALLOWED = RegisteredKey.createBoolean("ALLOW_UNASSIGNED_ISSUES");
  public static final RegisteredKey VOTING_ALLOWED = RegisteredKey.createBoolean("ALLOW_VOTING");
  public static final RegisteredKey WATCHING_ALLOWED = RegisteredKey.createBoolean("ALLOW_WATCHING");
}
