package app.issue;

/**
 * Builds the text of a message piece by piece.
 */
public class MessageBuilder {
  private final StringBuffer text = new StringBuffer();

  public MessageBuilder append(String s) {
    text.append(s);
    return this;
  }

  public MessageBuilder appendNumber(int number) {
    text.append(number);
    return this;
  }

  public String toString() {
    return text.toString();
  }
}
