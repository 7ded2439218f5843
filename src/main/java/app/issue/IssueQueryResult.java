/*
 * Holds the outcome of one issue query: the issue value, its links, its children and the search
 * history. All of these are set once in the constructor and stored as given.
 */
package app.issue;

import java.util.Collection;
import java.util.List;

public class IssueQueryResult {
  private final FieldValue issue;
  private final Collection links;
  private final List children;

  private final SearchOptions history;

  public IssueQueryResult(FieldValue issue, Collection links, List mergeKeys, List children, SearchOptions history) {
    this.issue = issue;
    this.links = links;
    this.children = children;
    this.history = history;
  }

  public FieldValue getIssue() {
    return issue;
  }

  public Collection getLinks() {
    return links;
  }

  public List getChildren() {
    return children;
  }

  public SearchOptions getHistory() {
    return history;
  }
}
