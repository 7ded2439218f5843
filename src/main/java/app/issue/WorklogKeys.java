/*
 * A FieldValues subtype whose static keys name the properties of one work log entry.
 * WorklogManager.buildWorklogProperties fills an instance with them.
 */
package app.issue;

import java.util.Date;

public class WorklogKeys
  extends FieldValues
{

  /**
   * This is the same key object as CommonFieldKeys.idKey, not a separate key.
   */
  public static final TypedKey WORKLOG_ID = CommonFieldKeys.idKey;
  /**
   * Keys made by create fix a value class, such as Date or Long; keys made by createUntyped accept
   * any value, such as the comment text.
   */
  public static final TypedKey START_DATE = TypedKey.create("START_DATE", Date.class);
  public static final TypedKey TIME_SPENT = TypedKey.createUntyped("TIME_SPENT");
  public static final TypedKey TIME_SPENT_SECONDS = TypedKey.create("TIME_SPENT_SECONDS", Long.class);
  /**
   * Stored as a Long, so seconds times 1000 is computed in long arithmetic; for example, 3600
   * seconds becomes 3600000.
   */
  public static final TypedKey TIME_SPENT_MILLISECONDS = TypedKey.create("TIME_SPENT_MILLISECONDS", Long.class);
  public static final TypedKey WORKLOG_COMMENT = TypedKey.createUntyped("WORKLOG_COMMENT");
  public static final TypedKey WORKLOG_AUTHOR = TypedKey.createUntyped("WORKLOG_AUTHOR");
  public static final TypedKey WORKLOG_UPDATE_AUTHOR = TypedKey.createUntyped("WORKLOG_UPDATE_AUTHOR");
  public static final TypedKey WORKLOG_CREATED = TypedKey.create("WORKLOG_CREATED", Date.class);
  public static final TypedKey WORKLOG_UPDATED = TypedKey.create("WORKLOG_UPDATED", Date.class);
  public static final TypedKey WORKLOG_GROUP_LEVEL = TypedKey.createUntyped("WORKLOG_GROUP_LEVEL");
  public static final TypedKey WORKLOG_ROLE_LEVEL_ID = TypedKey.createUntyped("WORKLOG_ROLE_LEVEL_ID");
}
