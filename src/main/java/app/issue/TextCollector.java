/*
 * Keeps appended text in one buffer that getText reads and clear empties, so collecting can start
 * over.
 */
package app.issue;

/**
 * Collects the written text in memory.
 */
public class TextCollector implements TextSink {
  private final StringBuffer text = new StringBuffer();

  public void append(String s) {
    text.append(s);
  }

  public void clear() {
    text.setLength(0);
  }

  public String getText() {
    return text.toString();
  }
}
