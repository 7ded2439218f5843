/*
 * Field-value record for a worklog entry, with keys for body, level, role level, user name, time
 * performed, update author and update time; the id key is the one shared through CommonFieldKeys.
 */
package app.issue;

import java.util.Calendar;
import java.util.Date;

public class Worklog extends FieldValues {
  public static final RegisteredKey idKey = CommonFieldKeys.idKey;

  public static final RegisteredKey bodyKey = RegisteredKey.create("BODY");

  public static final RegisteredKey levelKey = RegisteredKey.create("LEVEL");

  public static final RegisteredKey roleLevelKey = RegisteredKey.create("ROLE_LEVEL");

  public static final RegisteredKey usernameKey = RegisteredKey.create("USERNAME");

  /**
   * Calendar <br>
   * [Worklog.getTimePerformed()]
   */
  public static final RegisteredKey timePerformedCalKey =
    RegisteredKey.create("TIME_PERFORMED_C", Calendar.class);

  /**
   * Date [Worklog.getTimePerformed()]
   */
  public static final RegisteredKey timePerformedDateKey =
    RegisteredKey.create("TIME_PERFORMED_D", Date.class);

  public static final RegisteredKey updateAuthorKey = RegisteredKey.create("UPDATE_AUTHOR_C");

  /**
   * Date
   */
  public static final RegisteredKey updatedKey = RegisteredKey.create("UPDATED_C", Date.class);

  /**
   * The time performed may be stored as a Date or a Calendar: the Date key is tried first, then
   * the Calendar is converted, and null means neither is set.
   */
  public Date getTimePerformed() {
    Object d = get(timePerformedDateKey);
    if (d != null)
      return (Date) d;
    Calendar cal = (Calendar) get(timePerformedCalKey);
    if (cal != null)
      return cal.getTime();
    return null;
  }
}
