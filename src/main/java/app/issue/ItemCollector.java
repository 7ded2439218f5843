package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Keeps every item it receives, in order of arrival.
 */
class ItemCollector implements IssueLoadListener {
  private final List items = Collections15.arrayList();

  public void start() {
  }

  public void onIssue(IssueBuilder issue) {
    items.add(issue);
  }

  public void finish() {
  }

  public List getItems() {
    return items;
  }
}
