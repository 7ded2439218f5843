package app.issue;

/**
 * How a message box looks: its JOptionPane message type and option type.
 */
public class MessageOptions {
  private final int messageType;
  private final int optionType;

  public MessageOptions(int messageType, int optionType) {
    this.messageType = messageType;
    this.optionType = optionType;
  }

  public int getMessageType() {
    return messageType;
  }

  public int getOptionType() {
    return optionType;
  }
}
