package app.issue;

/**
 * A parser of the text typed into the program's search box, subscribed to its MessageQueue. It
 * turns text that it recognizes into a result that filters the items to show.
 */
public interface Parser2 extends FilterSource {
  /**
   * Null when the parser does not handle the text.
   */
  ParseResult parse(String text);
}
