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
}
