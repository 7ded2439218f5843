package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Util;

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

  /**
   * ActionException while another job, such as an upload, holds the item's lock exclusively. A
   * lock that an open dialog holds (a WeakTargetHolder) leaves the action enabled, so that running
   * it brings that dialog to front.
   */
  public static void checkNotLocked(FieldValue item, LinkService service, TaskContext owner) {
    try {
      service.acquireLock(item, owner, LockMode.SHARED).release();
    } catch (ItemLockedException e) {
      if (!(e.getLock().getOwner() instanceof WeakTargetHolder))
        throw new ActionException(e.getMessage());
    }
  }

  /**
   * The items can be linked only when each is an issue of a tracker connection, all of one
   * connection; ActionException otherwise.
   */
  public static void checkCanLink(ActionContext context, DownloadOptions options, CreateRequest[] items) {
    Connection common = null;
    for (int i = 0; i < items.length; i++) {
      Connection connection = ActionException.cast(IssueSource.class, items[i].getConnection());
      ActionException.check(common == null || common == connection);
      common = connection;
    }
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

  /**
   * The requests that the action is run on.
   */
  public static List getItems(ActionContext context) {
    return context.getSourceCollection(CreateRequest.KEY);
  }

  /**
   * The connection that all the requests belong to, when it is of the type; ActionException
   * otherwise.
   */
  public static Object single(List requests, Class type) {
    return ActionException.cast(type, forItems(requests));
  }

  /**
   * The first of the requests when they all have the same value under the operator; null when
   * they differ in it or there are none.
   */
  public static Object find(FilterOperator operator, List requests) {
    CreateRequest first = null;
    for (Iterator ii = requests.iterator(); ii.hasNext();) {
      CreateRequest request = (CreateRequest) ii.next();
      if (first == null)
        first = request;
      else if (!Util.equals(first.getValue(operator), request.getValue(operator)))
        return null;
    }
    return first;
  }

  public static FormController createController(Issue issue, ActionDialog dialog) {
    return new FormController(issue, dialog);
  }
}
