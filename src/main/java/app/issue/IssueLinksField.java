/*
 * A context field holding an issue's list of links. When nothing is stored, the getters ask the
 * issue's IssueLinkService. saveLinks compares the key of the first valid old link with that of
 * the first valid new link and, when they differ, removes the old link and fills links for the
 * issue found by the new key. Other list differences are only logged.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class IssueLinksField extends ContextField implements ModelProvider, NodePresenter, NodeFilter {
  public IssueLinksField() {
    super("allLinks");
  }

  public List getLinks(SessionContext context) {
    List result = (List) super.getValue(context);
    // A null stored value falls back to the link service for the issue taken from the context;
    // loadLinks does the same from a handle.
    return result != null ? result : findLinks((IssueFields2) IssueFields2.KEY.fromContext(context));
  }

  public List loadLinks(ObservableHandle ctx) {
    List result = (List) super.getValue(ctx);
    return result != null ? result : findLinks((IssueFields2) IssueFields2.KEY.fromHandle(ctx));
  }

  protected boolean allowsEmpty(List list) {
    return true;
  }

  @Override
  protected boolean valuesEqual(List list, List list2) {
    // The lists are passed through Collections15.copyForRemove before containsSameItems compares
    // them.
    return ItemDescriptor.containsSameItems(Collections15.copyForRemove(list), Collections15.copyForRemove(list2));
  }

  protected Object handleUnexpected(List list) {
    Log.error("Should not happen");
    return list;
  }

  /**
   * Link ids are joined with single spaces, so ids 3 and 8 give "3 8". A null or empty list gives
   * "".
   */
  public String formatLinks(SessionContext context) {
    List links = getLinks(context);
    if (links == null || links.isEmpty())
      return "";
    StringBuilder result = new StringBuilder();
    String delim = "";
    for (Iterator ii = links.iterator(); ii.hasNext();) {
      ItemDescriptor d = (ItemDescriptor) ii.next();
      result.append(delim);
      delim = " ";
      result.append(d.getId());
    }
    return result.toString();
  }

  private List findLinks(IssueFields2 fields) {
    IssueLinkService linkService = (IssueLinkService) fields.get(IssueLinkService.LOG);
    return linkService.getLinksFor((Artifact) fields.getItem());
  }

  public void onChange(IssueFields2 fields, SessionContext context, FilterOperator op) {

  }

  public void saveLinks(ChangeDescriptor descr, FilterOperator op) {
  IssueLinkService linkService = (IssueLinkService) descr.get(IssueLinkService.LOG);
  List oldLinks = linkService.getLinksFor(descr.getIssue());
  ItemDescriptor oldLink = IssueLinkService.firstValid(oldLinks);
  String oldTrash = oldLink != null ? oldLink.getKey() : null;
  List newLinks = (List) descr.get(op);
  ItemDescriptor newLink = IssueLinkService.firstValid(newLinks);
  String trash = newLink != null ? newLink.getKey() : null;
  // A key that is blank after trimming counts as no new link.
  if (trash != null) {
    trash = trash.trim();
    if (trash.length() == 0)
      trash = null;
  }
  // This check only logs mismatches among the remaining links and does not stop the save.
  checkLinkEdits(oldLinks, oldLink, newLinks, newLink);
  if (Util.equals(oldTrash, trash))
    return;
  IssueSource source = (IssueSource) descr.getConnection();
  LinkManager linkManager = source.getFieldContext().linkManager;
  // The old link is removed before the new issue is looked up, so a Failure thrown below comes
  // after the removal.
  if (oldLink != null) {
    Collection toRemove = Collections.singleton(oldLink.getReference());
    linkManager.removeLinks(descr.getWriter(), descr.getIssue(), toRemove);
  }
  if (trash != null) {
    Artifact issue = source.findIssueByKey(trash);
    // The new key must belong to an issue that is already loaded; otherwise the save fails with a
    // Failure.
    if (issue == null) {
      throw new Failure("Parent issue " + trash + " not loaded yet. Cannot save change.");
    }
    linkManager.fillLinks(descr, issue);
  }
  }

  private void checkLinkEdits(List oldLinks, ItemDescriptor oldParent, List newLinks, ItemDescriptor newParent) {
    List oldChildrenList = Collections15.copyForRemove(oldLinks);
    List newChildrenList = Collections15.copyForRemove(newLinks);
    // The first valid link of each list is removed before the remaining links are compared.
    oldChildrenList.remove(oldParent);
    newChildrenList.remove(newParent);
    if (!ItemDescriptor.containsSameItems(oldChildrenList, newChildrenList)) {
      Log.error("Edit links with editor is not supported yet. Changes not saved.");
    }
  }

  public Object loadModel(Lifespan life, ObservableHandle source, FilterOperator op, Class expectedClass) {
    // No model is provided for links; the result is always null.
    Log.error("Not model for links");
    return null;
  }

  protected Object convert(Object param) {
    // Logs an error and returns the list unchanged.
    return handleUnexpected((List) param);
  }

  protected boolean acceptsValue(Object value) {
    // allowsEmpty always returns true, so every value is accepted.
    return allowsEmpty((List) value);
  }

  @Override
  public Object getValue(SessionContext context) {
    return getLinks(context);
  }

  @Override
  public Object getValue(ObservableHandle ctx) {
    return loadLinks(ctx);
  }
}
