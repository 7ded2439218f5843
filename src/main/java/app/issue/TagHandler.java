package app.issue;

/**
 * Turns marked-up text into plain text while its nodes are walked in document order: it sees each
 * element's start and end and each piece of text, and writes what they stand for to the buffer.
 */
public interface TagHandler {
  /**
   * Whether the element's content is to be walked too.
   */
  boolean handleStartTag(StringBuffer buffer, Object node, FormatState state);

  void handleEndTag(StringBuffer buffer, Object node, FormatState state);

  void appendText(StringBuffer buffer, Object ref, String s, FormatState state);
}
