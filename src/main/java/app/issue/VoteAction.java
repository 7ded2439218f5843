package app.issue;

import java.util.Iterator;

/**
 * Votes for the selected issues: the user's vote is written to each issue in the local store, to
 * be uploaded with its other changes.
 */
public class VoteAction extends BaseIssueAction {
  public VoteAction() {
    super("Vote", IssueIcons.VOTED_ICON);
    setDefaultPresentation(ActionTextKey.DESCRIPTION, "Vote for the selected issue");
    watchRole(CreateRequest.KEY);
  }

  /**
   * Only issues of tracker connections can be voted for.
   */
  protected void updateState(PresentationContext context) {
    for (Iterator ii = context.getSourceCollection(CreateRequest.KEY).iterator(); ii.hasNext();)
      ActionException.cast(IssueSource.class, ((CreateRequest) ii.next()).getConnection());
  }

  protected void execute(ActionContext context) {
    for (Iterator ii = context.getSourceCollection(CreateRequest.KEY).iterator(); ii.hasNext();) {
      CreateRequest request = (CreateRequest) ii.next();
      IssueSource source = (IssueSource) ActionException.cast(IssueSource.class, request.getConnection());
      Factory factory = (Factory) source.getConnection().getComponent(Factory.ROLE);
      IssueSession session = factory.openSession();
      source.getIssueContext().fieldBindings.votingField.meField.setValue(session.getSink(request.getItem()), Boolean.TRUE);
      session.commit();
    }
  }
}
