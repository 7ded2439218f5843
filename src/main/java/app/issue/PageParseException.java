package app.issue;

/**
 * A fetched page that cannot be read as a page.
 */
public class PageParseException extends IssueParseException {
  public PageParseException(String url, String message) {
    super(url, message);
  }
}
