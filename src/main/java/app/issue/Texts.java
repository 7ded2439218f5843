package app.issue;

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
}
