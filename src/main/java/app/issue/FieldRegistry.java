/*
 * Holds shared, statically created action instances and a version constant, plus two helpers that
 * reach the connection behind a create request. getConnector falls back to the service locator
 * when the connection is not an issue source.
 */
package app.issue;

public class FieldRegistry {
  public static final CommentAction summaryFieldType = new AddCommentAction();
  public static final CommentAction descriptionFieldType = new ReplyToCommentAction();
  public static final CommentAction priorityFieldType = new EditCommentAction();
  public static final CommentAction dueDateFieldType = new DeleteCommentAction();

  public static final IssueAction newSubtaskAction = ActionFactory.create("New Sub-Task", "Create new sub-task for selected issue", IssueIcons.NEW_SUBTASK, new LinkCreationHandler());

  public static final JiraVersion2 releaseVersion = JiraVersion2.parse("3.11");
  public static final IssueAction workflowAction = new LogWorkAction();
  public static final IssueAction uploadAction = new EditWorklogAction();
  public static final IssueAction watchAction = new DeleteWorklogAction();
  public static final IssueAction voteAction = new VoteAction();
  public static final IssueAction subtaskAction = new EditResolutionAction();


  /**
   * The context must supply a CreateRequest. Its connection goes through ActionException.cast to
   * IssueSource, and the resulting field set through ActionException.notNull.
   */
  static IssueFieldSet getProjectManager(ActionContext context) {
    CreateRequest r = (CreateRequest) context.getSourceObject(CreateRequest.KEY);
    return (IssueFieldSet) ActionException.notNull(ActionException.cast(IssueSource.class, r.getConnection()).getFieldContext().getFieldSet());
  }

  public static JiraConnector getConnector(CreateRequest req) {
    Connection c = req.getConnection();
    if (c instanceof IssueSource)
      return (JiraConnector) c.getConnector();
    // Used when the request's connection is not an IssueSource.
    return (JiraConnector) ServiceLocator.require(JiraConnector.class);
  }
}
