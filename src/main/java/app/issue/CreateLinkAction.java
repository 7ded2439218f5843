/*
 * Action that links the selected issue to other issues, or links two selected issues to each
 * other. updateState runs the guards and builds captions from the link-context field of the
 * selected issues; it throws ActionException to stop the update. execute takes an exclusive lock
 * on the main issue, or brings forward the dialog that already owns that lock, then opens
 * OutboundLinksPanel. createLinkAsync passes the lock task and the chosen issues to a SyncDispatch
 * run by BackgroundExecutor. doCreateLink resolves the chosen keys, schedules the link tasks and
 * releases the lock in a finally block.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class CreateLinkAction extends BaseIssueAction {
  /**
   * Static holder passed to LinkActions.checkNotLocked during updates; execute uses a fresh holder
   * on each run instead.
   */
  private static final WeakTargetHolder lock = new WeakTargetHolder();
  private static final String SELECTED_SUMMARY_TEMPLATE = "Link selected $(app.term.artifact) to other $(app.term.artifacts)";
  private static final String CREATE_LINK_LABEL = "Create Link\u2026";

  public CreateLinkAction() {
    super(CREATE_LINK_LABEL, IssueIcons.LINK);
    watchRole(LinkService.ROLE);
    watchRole(Issue.DATA_ROLE);
    setDefaultPresentation(ActionTextKey.SHORT_DESCRIPTION, "Create a new link from this issue");
  }

  protected void updateState(PresentationContext context) {
    // The guards below and resolveIssuePair throw ActionException to end the update, so each later
    // step assumes the earlier ones passed.
    LinkActions.validateContext(context);
    ActionGuards.checkRule(context, ActionRule.CREATE_LINK);
    ComponentPair issuePair = resolveIssuePair(context);
    Issue mainIssue = (Issue) issuePair.getFirst();
    Issue linkIssue = (Issue) issuePair.getSecond();

    IssueFieldContext fieldContext = IssueFieldContext.get(mainIssue);
    if (fieldContext == null) {
      resetPresentation(context);
      throw new ActionException();
    }

    // With one issue, a non-empty value such as "ABC-1" gives the caption "Link ABC-1 to other
    // $(app.term.artifacts)"; a null or empty value falls back to SELECTED_SUMMARY_TEMPLATE.
    String summary = (String) mainIssue.getValue(fieldContext.getLinkContext().key);
    if (linkIssue == null) {
      String presentableCaption;
      if (summary != null && summary.length() != 0)
        presentableCaption = "Link " + summary + " to other " + "$(app.term.artifacts)";
      else
        presentableCaption = SELECTED_SUMMARY_TEMPLATE;
      context.putPresentationProperty(ActionTextKey.SHORT_DESCRIPTION, presentableCaption);
      context.putPresentationProperty(ActionTextKey.NAME, CREATE_LINK_LABEL);
    } else {
      String newSummary = (String) linkIssue.getValue(fieldContext.getLinkContext().key);
      String presentableCaption;
      // Both values must be non-empty to get the form "Link A to B"; if either is missing, the
      // generic two-issue caption is used.
      if (summary != null && summary.length() != 0 && newSummary != null && newSummary.length() != 0)
        presentableCaption = "Link " + summary + " to " + newSummary;
      else
        presentableCaption = "Create a link between selected $(app.term.artifacts)";
      context.putPresentationProperty(ActionTextKey.SHORT_DESCRIPTION, presentableCaption);
      context.putPresentationProperty(ActionTextKey.NAME, "Link Selected $(app.term.Artifacts)\u2026");
    }

    //noinspection unchecked
    ActionException.cast(IssueSource.class, mainIssue.getConnection());
    LinkService service = (LinkService) context.getSourceObject(LinkService.ROLE);
    LinkActions.checkNotLocked(mainIssue.getFieldValue(), service, lock);

    ActionGuards.checkRules(context, mainIssue.getConnection(), new ActionRule[]{ActionRule.CREATE_LINK});
  }

  protected void execute(ActionContext context) {
    ComponentPair issuePair = resolveIssuePair(context);
    final Issue mainIssue = (Issue) issuePair.getFirst();
    Issue linkIssue = (Issue) issuePair.getSecond();

    // One-slot array shared with DisposeFirstTask, SyncCallback and createLinkAsync;
    // createLinkAsync later takes the task out of the slot and sets the slot to null.
    final CancellableTask[] toDispose = {null};
    // This holder is both the lock owner and the argument passed to OutboundLinksPanel.show. A
    // later run that hits ItemLockedException reads the dialog back through the owning holder.
    final WeakTargetHolder holder = new WeakTargetHolder();
    try {
      LinkService service = (LinkService) context.getSourceObject(LinkService.ROLE);
      toDispose[0] = service.acquireLock(mainIssue.getFieldValue(), holder, LockMode.EXCLUSIVE);
    } catch (ItemLockedException e) {
      CancellableTask task = e.getLock();
      // If the lock owner's target is a dialog, that dialog is brought to the front and no second
      // panel opens. Otherwise the failure is logged and rethrown as LinkCreationException.
      if (task != null && task.getOwner() instanceof WeakTargetHolder) {
        OptionDialog dialog = (OptionDialog) ((WeakTargetHolder) task.getOwner()).getTarget();
        if (dialog != null) {
          dialog.toFront();
          return;
        }
      }
      Log.warn("cannot create link", e);
      throw new LinkCreationException(e.getMessage());
    }

    final BooleanHolder canceled = new BooleanHolder(false);
    DisposeFirstTask finishTask = new DisposeFirstTask(this, toDispose);
    final SyncCallback syncCallback = new SyncCallback(this, mainIssue, toDispose, canceled);

    // Stays null when there is no second issue or when it has no field context; the panel receives
    // the value as is.
    String linkIssueSummary = null;
    if (linkIssue != null) {
      IssueFieldContext fieldContext = IssueFieldContext.get(linkIssue);
      if (fieldContext != null)
        linkIssueSummary = (String) linkIssue.getValue(fieldContext.getLinkContext().key);
    }
    OutboundLinksPanel.show(context, mainIssue, linkIssueSummary, canceled, syncCallback, finishTask, holder);
  }

  private ComponentPair resolveIssuePair(ActionContext context) {
    List list = context.getSourceCollection(Issue.DATA_ROLE);
    int size = list.size();
    if (size == 1) {
      Object issue = list.get(0);
      return ComponentPair.of(issue, null);
    }
    // With two issues, list order is kept unless the first issue is the current IssueContext; in
    // that case they swap, so the currently open issue ends up second. The match is by reference
    // identity. Any count other than 1 or 2 resets the captions and throws.
    if (size == 2) {
      Issue mainIssue = (Issue) list.get(0);
      Issue secondIssue = (Issue) list.get(1);

      IssueContext currentIssue = null;
      // If this lookup throws ActionException, currentIssue stays null and no swap happens.
      try {
        currentIssue = (IssueContext) context.getSourceObject(IssueContext.ROLE);
      } catch (ActionException e) {
      }

      if (currentIssue == mainIssue) {
        mainIssue = (Issue) list.get(1);
        secondIssue = (Issue) list.get(0);
      }

      return ComponentPair.of(mainIssue, secondIssue);
    }

    resetPresentation(context);
    throw new ActionException();
  }

  /**
   * Only a PresentationContext carries captions; for any other ActionContext this does nothing.
   */
  private static void resetPresentation(ActionContext context) {
    if (context instanceof PresentationContext) {
      ((PresentationContext) context).putPresentationProperty(ActionTextKey.NAME, CREATE_LINK_LABEL);
      ((PresentationContext) context).putPresentationProperty(ActionTextKey.SHORT_DESCRIPTION, SELECTED_SUMMARY_TEMPLATE);
    }
  }

  /**
   * Returns without doing anything when no WorkspaceService is found or the issue passed as
   * canceled has no field context; the lock then stays in toDispose[0]. Otherwise it moves the
   * lock task out of the slot and reads the cancel flag on the calling thread before handing
   * everything to BackgroundExecutor.
   */
  final void createLinkAsync(LinkDirection direction, List selectedIssues, Issue canceled, CancellableTask[] toDispose, BooleanHolder wasCancelled) {
    WorkspaceService workspaceService = (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    if (workspaceService == null) {
      return;
    }
    IssueFieldContext fieldContext = IssueFieldContext.get(canceled);
    if (fieldContext == null) {
      return;
    }
    CancellableTask task = toDispose[0];
    FieldValue fieldValue = canceled.getFieldValue();
    toDispose[0] = null;
    boolean wasCancel = wasCancelled.get();
    BackgroundExecutor.execute(this, new SyncDispatch(this, fieldValue, direction, selectedIssues, task, workspaceService, fieldContext, wasCancel));
  }

  /**
   * Splits the resolved keys into two groups. Entries whose value is an Artifact become ids for
   * ListTask and are removed from the map, so resolveArtifacts must return a modifiable map. The
   * remaining keys go to KeySetTask. For example {A→artifact, B→null} gives ids [A's field value]
   * and leaves {B}. Both tasks are scheduled on the store's updateTask.
   */
  final void doCreateLink(FieldValue key, LinkDirection direction, List selectedIssues, CancellableTask task, WorkspaceService workspaceService, IssueFieldContext fieldContext, boolean wasCancel) {
    IssueSource source;
    try {
      source = IssueSource.fromPrototype(key, workspaceService);
      Factory factory = workspaceService.getFactory();
      Map keys = fieldContext.resolveArtifacts(source.getStore(), selectedIssues);
      List ids = Collections15.arrayList();
      Iterator iterator = keys.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        Artifact mainIssue = (Artifact) entry.getValue();
        if (mainIssue != null) {
          ids.add(mainIssue.getFieldValue());
          iterator.remove();
        }
      }

      IssueStore updateTask = IssueStore.from(source);
      ListTask listTask = new ListTask(this, factory, key, fieldContext, ids, direction, updateTask);
      FieldUtils.schedule(5, listTask, updateTask.updateTask);

      KeySetTask keysTask = new KeySetTask(this, factory, key, fieldContext, keys, direction);
      FieldUtils.schedule(5, keysTask, updateTask.updateTask);
    } finally {
      // Runs even when resolution or scheduling throws, so the lock taken in execute is released.
      task.release();
    }
    // When the panel was cancelled, results for the key are queried again after the lock has been
    // released.
    if (wasCancel)
      source.queryResultsFor(key);
  }
}
