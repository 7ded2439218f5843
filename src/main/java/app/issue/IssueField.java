/*
 * Declares a fixed set of typed keys for issue attributes. Each key pairs a name with the class
 * its values hold: String for text forms, Integer for ids and second counts, Date for timestamps,
 * Boolean for flags and java.util.List for collections. All instances come from the private
 * createField factory, so other code cannot add more.
 */
package app.issue;

import java.util.Date;

import org.almworks.util.TypedKey;

public class IssueField extends RegisteredKey {
  /**
   * Private, so the constants declared below are the only IssueField objects.
   */
  private IssueField(String name, Class valueClass) {
    super(name, valueClass);
  }

  private static IssueField createField(String name, Class valueClass) {
    return new IssueField(name, valueClass);
  }

  /**
   * Several attributes come as a String key plus an Integer key with an _ID suffix; PROJECT and
   * PROJECT_ID are one such pair, and PROJECT_KEY is a second String key for the project.
   */
  public static final IssueField PROJECT = createField("PROJECT", String.class);

  public static final IssueField PROJECT_ID = createField("PROJECT_ID", Integer.class);

  public static final IssueField PROJECT_KEY = createField("PROJECT_KEY", String.class);

  public static final IssueField SUMMARY = createField("SUMMARY", String.class);

  public static final IssueField DESCRIPTION = createField("DESCRIPTION", String.class);

  public static final IssueField ENVIRONMENT = createField("ENVIRONMENT", String.class);

  /**
   * KEY and KEY_ID follow the same pairing: a String form and an Integer form.
   */
  public static final IssueField KEY = createField("KEY", String.class);

  public static final IssueField KEY_ID = createField("KEY_ID", Integer.class);

  /**
   * TYPE, PARENT, PRIORITY, STATUS and RESOLUTION each pair a String key with an Integer _ID key,
   * in the same way as PROJECT.
   */
  public static final IssueField TYPE = createField("TYPE", String.class);

  public static final IssueField TYPE_ID = createField("TYPE_ID", Integer.class);

  public static final IssueField PARENT = createField("PARENT", String.class);

  public static final IssueField PARENT_ID = createField("PARENT_ID", Integer.class);

  public static final IssueField PRIORITY = createField("PRIORITY", String.class);

  public static final IssueField PRIORITY_ID = createField("PRIORITY_ID", Integer.class);

  public static final IssueField STATUS = createField("STATUS", String.class);

  public static final IssueField STATUS_ID = createField("STATUS_ID", Integer.class);

  public static final IssueField RESOLUTION = createField("RESOLUTION", String.class);

  public static final IssueField RESOLUTION_ID = createField("RESOLUTION_ID", Integer.class);

  /**
   * ASSIGNEE and ASSIGNEE_USER are separate keys, and both are String-valued; REPORTER and
   * REPORTER_USER follow the same pattern.
   */
  public static final IssueField ASSIGNEE = createField("ASSIGNEE", String.class);

  public static final IssueField ASSIGNEE_USER = createField("ASSIGNEE_USER", String.class);

  public static final IssueField REPORTER = createField("REPORTER", String.class);

  public static final IssueField REPORTER_USER = createField("REPORTER_USER", String.class);

  /**
   * CREATED, UPDATED, RESOLVED and DUE hold Date values.
   */
  public static final IssueField CREATED = createField("CREATED", Date.class);

  public static final IssueField UPDATED = createField("UPDATED", Date.class);

  public static final IssueField RESOLVED = createField("RESOLVED", Date.class);

  /**
   * A String form of the update time, kept as a key separate from the Date-valued UPDATED.
   */
  public static final IssueField UPDATED_STRING = createField("UPDATED_STRING", String.class);

  public static final IssueField DUE = createField("DUE", Date.class);

  /**
   * An Integer count, unlike VOTED, which is a Boolean.
   */
  public static final IssueField VOTES = createField("VOTES", Integer.class);

  /**
   * Each time amount has two keys: a String form and an Integer *_SECONDS form. This holds for
   * ESTIMATE, ORIGINAL_ESTIMATE and TIMESPENT.
   */
  public static final IssueField ESTIMATE = createField("ESTIMATE", String.class);

  public static final IssueField ESTIMATE_SECONDS = createField("ESTIMATE_SECONDS", Integer.class);

  public static final IssueField ORIGINAL_ESTIMATE = createField("ORIGINAL_ESTIMATE", String.class);

  public static final IssueField ORIGINAL_ESTIMATE_SECONDS = createField("ORIGINAL_ESTIMATE_SECONDS", Integer.class);

  public static final IssueField TIMESPENT = createField("TIMESPENT", String.class);

  public static final IssueField TIMESPENT_SECONDS = createField("TIMESPENT_SECONDS", Integer.class);

  /**
   * Not a new key. It is the same object as ESTIMATE_SECONDS, so the two names are equal by
   * identity.
   */
  public static final IssueField ESTIMATE_SECONDS_ALIAS = ESTIMATE_SECONDS;

  /**
   * Each LIST_* key fixes only java.util.List as its value class; the key does not fix the element
   * type.
   */
  public static final IssueField LIST_VERSIONS = createField("LIST_VERSIONS", java.util.List.class);

  public static final IssueField LIST_FIXED_VERSION = createField("LIST_FIXED_VERSION", java.util.List.class);

  public static final IssueField LIST_COMPONENTS = createField("LIST_COMPONENTS", java.util.List.class);

  public static final IssueField LIST_COMMENTS = createField("LIST_COMMENTS", java.util.List.class);

  public static final IssueField LIST_LINKS = createField("LIST_LINKS", java.util.List.class);

  public static final IssueField LIST_CUSTOM_FIELD_VALUES = createField("LIST_CUSTOM_FIELD_VALUES", java.util.List.class);

  public static final IssueField LIST_ATTACHMENTS = createField("LIST_ATTACHMENTS", java.util.List.class);

  public static final IssueField LIST_SUBTASKS = createField("LIST_SUBTASKS", java.util.List.class);

  /**
   * The *_IDS lists are keys separate from LIST_VERSIONS, LIST_FIXED_VERSION and LIST_COMPONENTS.
   */
  public static final IssueField LIST_VERSION_IDS = createField("LIST_VERSION_IDS", java.util.List.class);

  public static final IssueField LIST_FIXED_VERSION_IDS = createField("LIST_FIXED_VERSION_IDS", java.util.List.class);

  public static final IssueField LIST_COMPONENT_IDS = createField("LIST_COMPONENT_IDS", java.util.List.class);

  /**
   * Boolean-valued, like the other flag keys below.
   */
  public static final IssueField DELETED = createField("DELETED", Boolean.class);

  /**
   * SECURITY and SECURITY_ID are another String and Integer pair.
   */
  public static final IssueField SECURITY = createField("SECURITY", String.class);

  public static final IssueField SECURITY_ID = createField("SECURITY_ID", Integer.class);

  public static final IssueField VOTED = createField("VOTED", Boolean.class);

  public static final IssueField LIST_VOTERS = createField("LIST_VOTERS", java.util.List.class);

  /**
   * An Integer count, separate from the Boolean WATCHING and the LIST_WATCHERS list.
   */
  public static final IssueField WATCHERS_COUNT = createField("WATCHERS_COUNT", Integer.class);

  public static final IssueField WATCHING = createField("WATCHING", Boolean.class);

  public static final IssueField LIST_WATCHERS = createField("LIST_WATCHERS", java.util.List.class);

  /**
   * Each CAN_* key is a Boolean flag for one action: editing watchers, voting, and editing or
   * deleting one's own comments or all comments.
   */
  public static final IssueField CAN_EDIT_WATCHERS = createField("CAN_EDIT_WATCHERS", Boolean.class);

  public static final IssueField CAN_VOTE = createField("CAN_VOTE", Boolean.class);

  public static final IssueField CAN_EDIT_OWN_COMMENTS = createField("CAN_EDIT_OWN_COMMENTS", Boolean.class);

  public static final IssueField CAN_EDIT_ALL_COMMENTS = createField("CAN_EDIT_ALL_COMMENTS", Boolean.class);

  public static final IssueField CAN_DELETE_OWN_COMMENTS = createField("CAN_DELETE_OWN_COMMENTS", Boolean.class);

  public static final IssueField CAN_DELETE_ALL_COMMENTS = createField("CAN_DELETE_ALL_COMMENTS", Boolean.class);

  /**
   * String-valued, like PARENT.
   */
  public static final IssueField MOVE_TO_PARENT = createField("MOVE_TO_PARENT", String.class);
}
