package app.issue;

/**
 * A piece of HTML to show in an issue's details.
 */
public class HtmlFragment {
  private final String html;

  private HtmlFragment(String html) {
    this.html = html;
  }

  /**
   * The text as it is, with the characters that HTML gives a meaning escaped; null counts as empty.
   */
  public static HtmlFragment plain(String text) {
    StringBuffer result = new StringBuffer();
    String s = text == null ? "" : text;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<')
        result.append("&lt;");
      else if (c == '>')
        result.append("&gt;");
      else if (c == '&')
        result.append("&amp;");
      else if (c == '"')
        result.append("&quot;");
      else
        result.append(c);
    }
    return new HtmlFragment(result.toString());
  }

  public String getHtml() {
    return html;
  }

  public String toString() {
    return html;
  }
}
