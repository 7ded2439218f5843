/*
 * Parses dates with HttpDateParser and returns null for null or blank input.
 */
package app.issue;

import java.util.Date;

final class DateParser implements NamedLookup {
  @Override
  public Date parse(String s) {
    return s != null && s.trim().length() > 0 ? HttpDateParser.parse(s) : null;
  }
}
