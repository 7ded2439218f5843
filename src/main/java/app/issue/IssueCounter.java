/*
 * Runs a COUNT_ISSUES background task over a collection of items and records one position, which
 * releaseContext returns.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;

public class IssueCounter extends BackgroundTask2 {
  /**
   * Starts at -1, so releaseContext returns -1 until setPosition is called; the assertion there
   * allows only one call.
   */
  private int position = -1;
  private final Collection items;

  public IssueCounter(ContextProviderSet ps, ProgressSink context, ContentSource contentSource, Collection items) {
    super(SoapMethod.COUNT_ISSUES, ps, context, contentSource);
    this.items = items;
  }

  public Collection getItems() {
    return Collections.unmodifiableCollection(items);
  }

  public void setPosition(int position) {
    assert this.position < 0 : this.position + " " + position;
    this.position = position;
  }

  public int releaseContext() {
    return position;
  }
}
