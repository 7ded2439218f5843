/*
 * Turns field artifacts into IssueQueryBuilder calls. dispatchActions checks a fixed sequence of
 * IssueField flags, and for each flag consumeFlag removes the first matching artifact and triggers
 * one builder call. After that, the selected node's key is handled, and every artifact still left
 * becomes a custom field. extractSingleKey and dispatch handle a single create request and a
 * single action.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

public class ActionDispatcher {
  public static String extractSingleKey(List artifacts) {
    // Only a list of exactly one element qualifies, and that element must be a CreateRequest or
    // the cast throws. Any other list size, or a null field context, yields null.
    if(artifacts.size() == 1) {
      CreateRequest req = (CreateRequest) artifacts.get(0);
      IssueFieldContext context = IssueFieldContext.fromCreateRequest(req);
      if(context != null) {
        return (String) req.getValue(context.getLinkContext().key);
      }
    }
    return null;
  }

  /**
   * Runs the action on the issue, with a dialog manager for the dialogs it opens.
   */
  public static void dispatch(IssueAction action, Object issue) {
    Map sources = Collections15.hashMap();
    sources.put(CreateRequest.KEY, issue);
    sources.put(DialogManager.KEY, new DialogManager(null, sources));
    action.perform(new ActionContext(null, null, sources));
  }

  public static void applyActions(IssueQueryBuilder builder, Collection items, IssueFields keys) {
    dispatchActions(builder, keys, Collections15.arrayList(items));
  }

  public static void applyActionsToArray(IssueQueryBuilder builder, Artifact[] arr, IssueFields keys) {
    dispatchActions(builder, keys, Collections15.arrayList(arr));
  }

  /**
   * Builder calls follow the order of these checks, not the order of the list. Each check consumes
   * at most one artifact, so a second artifact for the same field stays in the list and reaches
   * addCustomField at the end.
   */
  private static void dispatchActions(IssueQueryBuilder builder, IssueFields keys, List lst) {
    if(consumeFlag(IssueField.REPORTER, lst, keys))
      builder.reload(false);
    if(consumeFlag(IssueField.SUMMARY, lst, keys))
      builder.addSummary();
    if(consumeFlag(IssueField.RESOLUTION, lst, keys))
      builder.loadResolutions();
    if(consumeFlag(IssueField.TYPE, lst, keys))
      builder.loadOpen();
    if(consumeFlag(IssueField.PRIORITY, lst, keys))
      builder.loadPriorities();
    if(consumeFlag(IssueField.SECURITY, lst, keys))
      builder.loadSecurityLevels();
    if(consumeFlag(IssueField.ASSIGNEE, lst, keys))
      builder.loadDefault();
    if(consumeFlag(IssueField.LIST_COMPONENTS, lst, keys))
      builder.loadComponents();
    if(consumeFlag(IssueField.LIST_VERSIONS, lst, keys))
      builder.loadAffectedVersions();
    if(consumeFlag(IssueField.LIST_FIXED_VERSION, lst, keys))
      builder.loadFixVersions();
    if(consumeFlag(IssueField.DESCRIPTION, lst, keys))
      builder.addDescription();
    if(consumeFlag(IssueField.ENVIRONMENT, lst, keys))
      builder.addEnvironment();
    if(consumeFlag(IssueField.ESTIMATE_SECONDS, lst, keys))
      builder.addTimeTracking();
    if(consumeFlag(IssueField.DUE, lst, keys))
      builder.addDueDate();

    SelectionEvent source = (SelectionEvent) ServiceLocator.get(SelectionEvent.class);
    // With no SelectionEvent service this step is skipped, and addFromNode runs only if the node's
    // key was actually in the list and got removed.
    if(source != null) {
      if(lst.remove(source.getNode().key))
        builder.addFromNode(source);
    }

    for (Artifact ids : (List<Artifact>) lst) {
      builder.addCustomField(ids);
    }
  }

  static boolean consumeFlag(IssueField flag, List items, IssueFields keys) {
    Iterator it = items.iterator();
    while(it.hasNext()) {
      Artifact key = (Artifact) it.next();
      // Field ids are compared by identity. On the first match the artifact is removed through the
      // iterator, which keeps the scan valid, and the search stops.
      if(flag == keys.getFieldId(key)) {
        it.remove();
        return true;
      }
    }
    return false;
  }
}
