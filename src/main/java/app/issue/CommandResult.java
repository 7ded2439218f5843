package app.issue;

/**
 * The outcome of a command as the user is told it: the message that the command's steps add to.
 */
public class CommandResult {
  private final MessageBuilder message = new MessageBuilder();

  public MessageBuilder getMessage() {
    return message;
  }
}
