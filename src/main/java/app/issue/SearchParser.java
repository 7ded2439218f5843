package app.issue;

/**
 * A parser of the text typed into the program's search box, subscribed to its MessageQueue; the
 * result groups what the text names by connection.
 */
public interface SearchParser extends GroupingContext {
  /**
   * Null when the parser does not handle the input.
   */
  ParsedQuery parse(String input);
}
