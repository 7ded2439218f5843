package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Keeps every item it receives, issues or metadata groups, in order of arrival.
 */
class ItemCollector implements IssueLoadListener, ServerDataListener {
  private final List items = Collections15.arrayList();

  public void start() {
  }

  public void onIssue(IssueBuilder issue) {
    items.add(issue);
  }

  public void finish() {
  }

  public void begin() {
  }

  public void onEvent(ProjectGroup group) {
    items.add(group);
  }

  public void end() {
  }

  public List getItems() {
    return items;
  }
}
