package app.issue;

import java.util.Date;

/**
 * Writes an attachment as HTML, one field a line, such as in its tooltip. Field texts are
 * escaped; the prefix and suffix are written as they are.
 */
abstract class HtmlRenderer {
  public abstract void render(StringBuilder content, Attachment2 item, RenderState state);

  /**
   * Writes nothing when the attachment has no value under the key.
   */
  protected void appendField(StringBuilder content, Attachment2 item, RenderState state, RegisteredKey key,
    String prefix, String suffix)
  {
    Object value = item.getValue(key);
    if (value == null)
      return;
    String text = value instanceof Date ? state.formatDate((Date) value) : String.valueOf(value);
    appendLine(content, state, prefix, HtmlFragment.plain(text).getHtml(), suffix);
  }

  /**
   * The size and the content type, such as "12 kb, image/png", when the attachment has either.
   */
  protected void appendDetails(StringBuilder content, Attachment2 item, RenderState state) {
    String size = item.getSizeText();
    String type = item.getContentType();
    if (size == null && type == null)
      return;
    String text = size == null ? type : type == null ? size : size + ", " + type;
    appendLine(content, state, null, HtmlFragment.plain(text).getHtml(), null);
  }

  private void appendLine(StringBuilder content, RenderState state, String prefix, String html, String suffix) {
    if (state.nextLine() > 0)
      content.append("<br>");
    if (prefix != null)
      content.append(prefix);
    content.append(html);
    if (suffix != null)
      content.append(suffix);
  }
}
