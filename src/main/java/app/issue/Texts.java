package app.issue;

import java.util.function.Function;

/**
 * The texts shown to the user. The program carries its texts in English only, so a text is shown
 * as it is written.
 */
public final class Texts {
  private Texts() {
  }

  public static String localize(String text) {
    return text;
  }

  /**
   * The text with the terms it names put in (see Messages).
   */
  public static String of(String text) {
    return Messages.text(text);
  }

  /**
   * The text shown as it is written, for every row.
   */
  public static Text plain(final String text) {
    return new Text() {
      public String getText(Object row) {
        return text;
      }
    };
  }

  /**
   * The text of what the function gives for the row.
   */
  public static Text of(final Function function) {
    return new Text() {
      public String getText(Object row) {
        return String.valueOf(function.apply(row));
      }
    };
  }
}
