package app.issue;

import java.util.Iterator;

/**
 * Votes or withdraws the vote for the selected issues: the user's vote flag is turned over in the
 * local store, to be uploaded with the issue's other changes, and the issue's session shows it
 * and the new vote count at once. Disabled for an issue that the server does not let the user
 * vote for.
 */
class VoteToggleAction extends BaseIssueAction {
  private final FilterOperator allowed;
  private final FilterOperator me;
  private final FilterOperator users;
  private final FilterOperator count;
  private final IssueResolver2 userResolver;

  public VoteToggleAction(FilterOperator allowed, FilterOperator me, FilterOperator users, FilterOperator count,
    IssueResolver2 userResolver)
  {
    super("Vote", IssueIcons.VOTED_ICON);
    setDefaultPresentation(ActionTextKey.DESCRIPTION, "Vote or withdraw the vote for the selected issue");
    this.allowed = allowed;
    this.me = me;
    this.users = users;
    this.count = count;
    this.userResolver = userResolver;
    watchRole(CreateRequest.KEY);
  }

  protected void updateState(PresentationContext context) {
    for (Iterator ii = context.getSourceCollection(CreateRequest.KEY).iterator(); ii.hasNext();) {
      CreateRequest request = (CreateRequest) ii.next();
      ActionException.cast(IssueSource.class, request.getConnection());
      ActionException.check(!Boolean.FALSE.equals(allowed.fetch(request.getItem())));
    }
  }

  protected void execute(ActionContext context) {
    for (Iterator ii = context.getSourceCollection(CreateRequest.KEY).iterator(); ii.hasNext();) {
      CreateRequest request = (CreateRequest) ii.next();
      IssueSource source = (IssueSource) ActionException.cast(IssueSource.class, request.getConnection());
      UserListField field = source.getIssueContext().fieldBindings.votingField;
      Boolean voted = WatchToggleAction.toggle(source, field, request, userResolver);
      me.setValue(request.getSessionContext(), voted);
      users.setValue(request.getSessionContext(), field.listField.loadValue(request.getItem()));
      count.setValue(request.getSessionContext(), field.countField.loadValue(request.getItem()));
    }
  }
}
