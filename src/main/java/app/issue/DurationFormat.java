package app.issue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time-tracking durations as the tracker writes them: "1w 2d 3h 30m". A day is 8 hours and a week
 * 5 days. A bare number counts as minutes.
 */
public class DurationFormat {
  private static final int MINUTE = 60;
  private static final int HOUR = 60 * MINUTE;
  private static final int DAY = 8 * HOUR;
  private static final int WEEK = 5 * DAY;
  private static final Pattern TOKEN = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([wdhm]?)");

  /**
   * With days false, weeks and days are written as hours, so 1d becomes "8h". Zero is "0m".
   */
  public static String format(int seconds, boolean days) {
    StringBuilder result = new StringBuilder();
    int rest = Math.max(seconds, 0);
    if (days) {
      rest = append(result, rest, WEEK, "w");
      rest = append(result, rest, DAY, "d");
    }
    rest = append(result, rest, HOUR, "h");
    append(result, rest, MINUTE, "m");
    return result.length() == 0 ? "0m" : result.toString();
  }

  private static int append(StringBuilder result, int seconds, int unit, String suffix) {
    int count = seconds / unit;
    if (count > 0) {
      if (result.length() > 0)
        result.append(' ');
      result.append(count).append(suffix);
    }
    return seconds % unit;
  }

  /**
   * The duration in seconds. With days false, "w" and "d" are refused.
   */
  public static int parse(String text, boolean days) throws DurationParseException {
    String s = text == null ? "" : text.trim().toLowerCase();
    if (s.length() == 0)
      throw new DurationParseException("empty duration");
    Matcher m = TOKEN.matcher(s);
    double seconds = 0;
    int pos = 0;
    while (pos < s.length()) {
      if (!m.find(pos) || m.start() != pos)
        throw new DurationParseException("cannot read duration: " + text);
      String unit = m.group(2);
      if (!days && (unit.equals("w") || unit.equals("d")))
        throw new DurationParseException("weeks and days are not allowed: " + text);
      seconds += Double.parseDouble(m.group(1)) * unitSeconds(unit);
      pos = m.end();
      while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
        pos++;
    }
    return (int) Math.round(seconds);
  }

  private static int unitSeconds(String unit) {
    if (unit.equals("w"))
      return WEEK;
    if (unit.equals("d"))
      return DAY;
    if (unit.equals("h"))
      return HOUR;
    return MINUTE;
  }
}
