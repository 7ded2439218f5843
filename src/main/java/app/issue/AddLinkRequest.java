/*
 * Background task for the ADD_LINK SOAP method that holds an id, a related URL and a title, all
 * fixed at construction. It also carries a resolved flag, which starts false and can be set and
 * read later.
 */
package app.issue;

public class AddLinkRequest extends BackgroundTask2 {
  private final int id;
  private final String url;
  private final String title;
  private boolean resolved;

  public AddLinkRequest(ContextProviderSet set, int id, String relatedUrl, String relatedTitle, ContentSource source) {
    super(SoapMethod.ADD_LINK, set, source);
    this.id = id;
    url = relatedUrl;
    title = relatedTitle;
  }

  public String getUrl() {
    return url;
  }

  public String getTitle() {
    return title;
  }

  public int getId() {
    return id;
  }

  public void setResolved(boolean resolved) {
    this.resolved = resolved;
  }

  public boolean isResolved() {
    return resolved;
  }
}
