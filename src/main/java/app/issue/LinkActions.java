package app.issue;

/**
 * Checks and lookups shared by the actions on issues.
 */
public class LinkActions {
  /**
   * The context must hold one request whose connection is a connection of this connector;
   * ActionException otherwise.
   */
  public static void validateContext(PresentationContext context) {
    context.watchRole(CreateRequest.KEY);
    CreateRequest request = (CreateRequest) context.getSourceObject(CreateRequest.KEY);
    ActionException.cast(IssueSource.class, request.getConnection());
  }

  public static CreateRequest createRequest(ActionContext context, BaseIssueAction action) {
    return (CreateRequest) context.getSourceObject(CreateRequest.KEY);
  }

  public static FormController createController(Issue issue, ActionDialog dialog) {
    return new FormController(issue, dialog);
  }
}
