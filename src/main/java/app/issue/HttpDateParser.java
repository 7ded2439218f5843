/*
 * Parses RFC-style date strings leniently with either of two patterns, with or without a
 * parenthesised zone name after the offset.
 */
package app.issue;

import java.util.Date;

public class HttpDateParser {
  private static final MultiFormatDateParser parser = new MultiFormatDateParser(new String[]{"EEE, d MMM yyyy HH:mm:ss Z (z)", "EEE, d MMM yyyy HH:mm:ss Z"}).setLenient(true);

  public static Date parse(String value) {
    return parser.parse(value, null, null);
  }
}
