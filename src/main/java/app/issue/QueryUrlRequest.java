/*
 * A background request for the query URL of a collection of items. The URL is stored by setUrl and
 * read back through releaseContext.
 */
package app.issue;

import java.util.Collection;

public class QueryUrlRequest extends BackgroundTask2 {
  private final Collection items;
  private String url;

  public QueryUrlRequest(ContextProviderSet context, Collection items1) {
    super(SoapMethod.GET_QUERY_URL, context, null);
    items = items1;
  }

  public Collection getItems() {
    return items;
  }

  public void setUrl(String url1) {
    url = url1;
  }

  public String releaseContext() {
    return url;
  }
}
