/*
 * Writes a link direction's name, or the default text when the direction is null; nothing is
 * written when both are null.
 */
package app.issue;

final class DefaultTextWriter implements ValueWriter<LinkDirection> {
  final String defaultText;

  DefaultTextWriter(String defaultText) {
    this.defaultText = defaultText;
  }

  @Override
  public void write(OutputFormat citizen, TextSink nw, LinkDirection linkDirection) {
    String text = linkDirection != null ? linkDirection.getName() : defaultText;
    if (text != null)
      nw.append(text);
  }
}
