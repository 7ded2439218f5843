/*
 * Filter settings that declare registered keys for a version's archived and released flags, its
 * release date and its sequence number, each with its value class.
 */
package app.issue;

import java.util.Date;

public class VersionFields extends DefaultFilterSettings {
  public static final RegisteredKey ARCHIVED = RegisteredKey.create("ARCHIVED", Boolean.class);

  public static final RegisteredKey RELEASE_DATE = RegisteredKey.create("RELEASE_DATE", Date.class);
  public static final RegisteredKey RELEASED = RegisteredKey.create("RELEASED", Boolean.class);
  public static final RegisteredKey SEQUENCE = RegisteredKey.create("SEQUENCE", Long.class);
}
