package app.issue;

import java.util.List;

/**
 * Request for the PEEK_AT_ISSUE_PAGES method: the issue's web pages are read for what the remote
 * API does not give (watchers, voters, the user's watch and vote state, and the comment
 * permissions), and each finding is stored on the issue being built.
 */
public class UserPrefsUpdate extends BackgroundTask2 {
  private final IssueBuilder item;
  private final String issueKey;
  private final int issueId;

  public UserPrefsUpdate(ContextProviderSet contextProviders, IssueBuilder item, String issueKey, int issueId,
    ContentSource content)
  {
    super(SoapMethod.PEEK_AT_ISSUE_PAGES, contextProviders, content);
    this.item = item;
    this.issueKey = issueKey;
    this.issueId = issueId;
  }

  /**
   * Returns the issue id given to the constructor.
   */
  public int releaseContext() {
    return issueId;
  }

  public void setRowLimit(Integer watcherCount) {
    item.setValue(IssueField.WATCHERS_COUNT, watcherCount);
  }

  public void setCompactMode(Boolean watching) {
    item.setValue(IssueField.WATCHING, watching);
  }

  public void setColumns(List watchers) {
    item.setValue(IssueField.LIST_WATCHERS, watchers);
  }

  public void setShowEmpty(boolean canEditWatchers) {
    item.setValue(IssueField.CAN_EDIT_WATCHERS, Boolean.valueOf(canEditWatchers));
  }

  public void setShowClosed(boolean canVote) {
    item.setValue(IssueField.CAN_VOTE, Boolean.valueOf(canVote));
  }

  public void setAutoRefresh(Boolean voted) {
    item.setValue(IssueField.VOTED, voted);
  }

  public void setFilters(List voters) {
    item.setValue(IssueField.LIST_VOTERS, voters);
  }

  public void setSortAscending(boolean canEditOwnComments) {
    item.setValue(IssueField.CAN_EDIT_OWN_COMMENTS, Boolean.valueOf(canEditOwnComments));
  }

  public void setHideSubtasks(boolean canDeleteOwnComments) {
    item.setValue(IssueField.CAN_DELETE_OWN_COMMENTS, Boolean.valueOf(canDeleteOwnComments));
  }

  public void setGroupBy(boolean canEditAllComments) {
    item.setValue(IssueField.CAN_EDIT_ALL_COMMENTS, Boolean.valueOf(canEditAllComments));
  }

  public void setExpanded(boolean canDeleteAllComments) {
    item.setValue(IssueField.CAN_DELETE_ALL_COMMENTS, Boolean.valueOf(canDeleteAllComments));
  }

  @Override
  public String toString() {
    return "peek(" + issueKey + ")";
  }
}
