package app.issue;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses a date with the first of several patterns that reads the whole text (English names).
 */
public class MultiFormatDateParser {
  private final String[] patterns;
  private boolean lenient;

  public MultiFormatDateParser(String[] patterns) {
    this.patterns = patterns;
  }

  public MultiFormatDateParser setLenient(boolean lenient) {
    this.lenient = lenient;
    return this;
  }

  /**
   * Returns defaultValue when no pattern reads the text; a null zone keeps the default zone.
   */
  public Date parse(String text, TimeZone zone, Date defaultValue) {
    if (text == null)
      return defaultValue;
    text = text.trim();
    for (String pattern : patterns) {
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
      format.setLenient(lenient);
      if (zone != null)
        format.setTimeZone(zone);
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(text, position);
      if (date != null && position.getIndex() == text.length())
        return date;
    }
    return defaultValue;
  }
}
