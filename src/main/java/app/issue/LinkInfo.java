package app.issue;

/**
 * A link to show in an information panel: its address and the text shown for it.
 */
public final class LinkInfo {
  private final String link;
  private final String text;

  public LinkInfo(String link, String text) {
    this.link = link;
    this.text = text;
  }

  public String getLink() {
    return link;
  }

  public String getText() {
    return text;
  }
}
