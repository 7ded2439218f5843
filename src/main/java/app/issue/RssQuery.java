/*
 * Loads issues by key as an RSS feed through the client, optionally wrapping the callback in a
 * MissingIssueHandler. It also decides whether a proposed issue state should win over a
 * candidate's.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;

class RssQuery implements LinkVisitor {
  private final Collection issueKeys;
  private final ContentSource sorter;
  private final boolean useWrapper;
  private ComponentVisitor callback;

  public RssQuery(Collection issueKeys, ContentSource sorter, boolean useWrapper) {
    this.issueKeys = issueKeys;
    this.sorter = sorter;
    this.useWrapper = useWrapper;
  }

  public RssQuery(String issueKey, ContentSource sorter, boolean useWrapper) {
    // A single key is wrapped in a one-element set, so apply treats both constructors alike.
    this.issueKeys = Collections.singleton(issueKey);
    this.sorter = sorter;
    this.useWrapper = useWrapper;
  }

  public RssQuery withCallback(ComponentVisitor callback) {
    // Returns this for chaining. If it is never called, apply passes on or wraps a null callback.
    this.callback = callback;
    return this;
  }

  @Override
  public void apply(JiraClient client, IssueLoadListener searchClause, Progress paging) {
    ComponentVisitor consumer = useWrapper ? new MissingIssueHandler(searchClause, callback) : callback;
    client.loadIssues(issueKeys, searchClause, consumer, paging, sorter, FeedFormat.RSS);
  }

  @Override
  public boolean matches(ArtifactValue candidate, ArtifactValue proposal) {
    if(proposal == null)
      return false;
    Integer proposedState = (Integer) proposal.get(IssueAttributes.STATE);
    Integer candidateState = (Integer) candidate.get(IssueAttributes.STATE);
    // A null proposal or a missing proposed state gives false.
    return proposedState != null && proposedState.intValue() == 3 && candidateState.intValue() != 3;
  }
}
