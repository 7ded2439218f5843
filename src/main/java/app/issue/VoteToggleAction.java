package app.issue;

/**
 * Votes or withdraws the vote for the selected issues: the user's vote flag is turned over in the
 * local store, to be uploaded with the issue's other changes, and the issue's session shows it
 * and the new vote count at once. Disabled for an issue that the server does not let the user
 * vote for.
 */
class VoteToggleAction extends WatchToggleAction {
  public VoteToggleAction(FilterOperator allowed, FilterOperator me, FilterOperator users, FilterOperator count,
    CurrentUserResolver userResolver)
  {
    super("Vote", IssueIcons.VOTED_ICON, "Vote or withdraw the vote for the selected issue", allowed, users, me, count,
      userResolver);
  }

  protected UserListField getField(IssueSource source) {
    return source.getIssueContext().fieldBindings.votingField;
  }
}
