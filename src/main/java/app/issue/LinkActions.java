package app.issue;

import java.util.Iterator;
import java.util.List;

/**
 * Checks and lookups shared by the actions on issues.
 */
public class LinkActions {
  /**
   * The section of a details panel that takes a header row, kept on the section's component.
   */
  public static final ComponentKey SECTION = ComponentKey.create("section");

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

  /**
   * The connection that all the requests belong to; null when they belong to several or there
   * are none.
   */
  public static Connection forItems(List requests) {
    Connection common = null;
    for (Iterator ii = requests.iterator(); ii.hasNext();) {
      Connection connection = ((CreateRequest) ii.next()).getConnection();
      if (common != null && common != connection)
        return null;
      common = connection;
    }
    return common;
  }

  public static FormController createController(Issue issue, ActionDialog dialog) {
    return new FormController(issue, dialog);
  }
}
