/*
 * Resolves the issue linked to a given issue through the link type named by the reverse of the
 * configured direction. getLinkedIssueId scans the issue's links for that name and returns an id
 * only when exactly one link matches.
 */
package app.issue;

import java.util.List;

class AuthorFieldValues implements LinkedIssueResolver {
  private final IssueFieldSet source;
  private final String linkTypeName;

  public AuthorFieldValues(IssueFieldSet source, LinkDirection linkDirection) {
    this.source = source;
    // The reverse direction's name is fixed here, so lookups compare against it rather than
    // against the given direction.
    LinkDirection reverse = linkDirection.reverse();
    assert reverse != null : linkDirection;
    linkTypeName = reverse.getName();
  }

  @Override
  public Long getIssueId(Issue issue) {
    return issue.getFieldValue().getId();
  }

  @Override
  public Long getLinkedIssueId(Issue issue) {
    List fv = (List) source.linksStore.getValue(issue.getSessionContext());
    // The value -100 means "nothing found yet". The first match stores its id, and a second match
    // returns null. For example, matching links with ids 5 and 7 give null, and a single match
    // with id 5 gives 5.
    long assignee = -100;
    for (ItemDescriptor value : (List<ItemDescriptor>) fv) {
      if (linkTypeName.equals(value.getName())) {
        if (assignee < 0)
          assignee = value.getId();
        else
          return null;
      }
    }
    return assignee < 0 ? null : Long.valueOf(assignee);
  }

  @Override
  public IssueRef getRef(Issue issue) {
    return IssueRef.of(issue);
  }
}
