/*
 * Assembles the issue view. The base model receives a default action list, describeFields lays out
 * labelled fields in three separator-divided groups, and getToolbar builds and caches a full and a
 * minimal toolbar on first request. The model also creates the content panel, sidebar and header,
 * checks whether items may become children by linking, and maps some action ids to fixed field
 * types. resolveCellValue is a static helper that turns an IssueSource into either a resolved
 * attribute value or a user.
 */
package app.issue;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.detach.Lifespan;

class IssueViewModel extends BaseViewModel {
  final IssueFieldContext context;
  final IssueFieldSet issueData;
  private final LinkSource toolbarParent;
  private final ViewState stateHolder;
  private final ColumnSet fieldRenderer;
  private ToolbarBuilder fullToolbar;
  private ToolbarBuilder minimalToolbar;

  /**
   * A single static instance shared by every model; it goes into each default action list and into
   * each built toolbar.
   */
  private final static ResolveAsDuplicateAction blockerFlag = new ResolveAsDuplicateAction();

  public IssueViewModel(IssueFieldSet issueData, IssueFieldContext context, List events, Map map,
    LinkSource toolbarParent) {
    // The default actions must be built statically because they are computed as an argument to the
    // super call, before any field of this object is assigned.
    super(events, map, buildDefaultActions(issueData, context));
    this.context = context;
    this.issueData = issueData;
    this.toolbarParent = toolbarParent;
    // Created once per model with Lifespan.FOREVER for this issue data; getStateHolder returns
    // this same object.
    this.stateHolder = this.context.viewStates.create(Lifespan.FOREVER, issueData);
    this.fieldRenderer = new ColumnSet(this.context);
  }

  public boolean isValidChild(ActionContext context, CreateRequest item, List siblings) {
    try {
      // Linking must be allowed first; a refusal surfaces as LinkCreationException with the
      // original message instead of a false return.
      LinkActions.checkCanLink(context, InboundLinkAction.EMPTY_OPTIONS, new CreateRequest[] {item});
    } catch (ActionException e) {
      throw new LinkCreationException(e.getMessage());
    }

    FilterOperator e = issueData.itemKey;
    String val = (String) e.getValue(item.getItem());
    // Any sibling whose key is null or equal to the item's key makes the item invalid. Example:
    // item key A with siblings B and A returns false at A; siblings B and C, or no siblings,
    // return true. With a null item key only a null-keyed sibling rejects it.
    for (CreateRequest sibling : (List<CreateRequest>) siblings) {
      String v = (String) e.getValue(sibling.getItem());
      if (v != null && (val == null || !v.equals(val)))
        continue;
      return false;
    }
    return true;
  }

  public void validateMove(CreateRequest item, List newParents, ActionContext context) {
    // Only issues are expected; inbound links to each new parent are created through a fresh
    // InboundLinkAction over this model's context and fields.
    assert item instanceof Issue : item;
    new InboundLinkAction(this.context, this.issueData).createInboundLinks(context, item, newParents);
  }

  @Override
  public void describeFields(FieldLayout r) {
    IssueFieldSet fs = this.issueData;

    // top
    r.addField("Project:", fs.project);
    r.addField("Type:", fs.type);
    r.addFilteredField("Security Level:", fs.securityLevel, new CurrentUserFilter(this));
    r.addSeparator();
    r.addField("Status:", fs.status);
    r.addField("Resolution:", fs.resolution);
    r.addDateField("Due:", fs.due, true, false, false);
    r.addField("Priority:", fs.priority);
    r.addSeparator();
    r.addDateField("Created:", fs.created, false, true, false);
    r.addDateField("Updated:", fs.updated, false, true, false);
    r.addDateField("Resolved:", fs.resolved, true, true, false);
    r.addDurationField("Time Spent:", fs.timeSpent, true);
    r.addDurationField("Remaining Estimate:", fs.remainingEstimate, true);
    r.addDurationField("Original Estimate:", fs.originalEstimate, true);

    // middle
    r.addSeparator();
    r.addField("Reporter:", fs.reporter);
    r.addField("Assignee:", fs.assignee);
    r.addSeparator();
    r.addListField("Components:", fs.components, false, null);
    r.addListField("Affects Versions:", fs.affectsVersions, false, null);
    r.addListField("Fix Versions:", fs.fixVersions, false, null);

    // bottom
    r.addSeparator();
    r.addValueField("Votes:", fs.votes);
    r.addListField("Voters:", fs.voters, true, null);
    r.addValueField("Watching:", fs.watching);
    r.addListField("Watchers:", fs.watchers, true, null);

    // Custom fields come after the fixed ones and pass through a VisibleIssueFilter bound to this
    // model.
    r.addCustomFields(fs.customFields, new VisibleIssueFilter(this));
  }

  public EditorSet getFieldSet() {
    return fieldRenderer;
  }

  private static List buildDefaultActions(IssueFieldSet model, IssueFieldContext context) {
    List actions = Collections15.arrayList();
    actions.add(new ActionRef("Edit.NewSubtask"));
    actions.add(new ActionRef("ArtifactAction.Assign"));
    actions.add(new ActionRef("ArtifactAction.Move"));
    actions.add(StandardActions.COPY_ID);
    actions.add(StandardActions.COPY_SUMMARY);
    actions.add(new ActionRef("ArtifactAction.CreateLink"));
    actions.add(blockerFlag);
    actions.add(new ActionRef("X.Log.Work"));
    actions.add(WorkLogActions.EDIT_WORK);
    actions.add(WorkLogActions.DELETE_WORK);
    // Each toggle gets its own CurrentUserResolver; only the watchers editor also uses the user index
    // and the item key.
    actions.add(createWatchAction(model, context));
    actions.add(createVotesAction(model, context));
    actions.add(createWatchersAction(model, context));
    return actions;
  }

  /**
   * Unlike the two toggles, the watchers editor also needs a session value supplier, the user
   * index from the value cache and the item key, and is labelled Watchers.
   */
  private static IssueAction createWatchersAction(IssueFieldSet model, IssueFieldContext context) {
    SessionValueSupplier f =
      new SessionValueSupplier(context);
    CurrentUserResolver fn = new CurrentUserResolver(context);
    return new WatchersEditAction(model.watchers, model.watchingAllowed, model.watching, model.watchersVisible, fn, f, context.valueCache.getUserIndex(),
      model.itemKey, "Watchers", null);
  }

  /**
   * Builds a WatchToggleAction over the watching-allowed, watchers and watching fields;
   * buildToolbar and buildDefaultActions each get their own instance.
   */
  private static WatchToggleAction createVotesAction(IssueFieldSet model, IssueFieldContext context) {
    return new WatchToggleAction(model.watchingAllowed, model.watchers, model.watching, new CurrentUserResolver(context));
  }

  /**
   * Builds a VoteToggleAction over the voting-allowed, has-voted, voters and votes fields, again
   * with its own CurrentUserResolver.
   */
  private static VoteToggleAction createWatchAction(IssueFieldSet model, IssueFieldContext context) {
    return new VoteToggleAction(model.votingAllowed, model.hasVoted, model.voters, model.votes, new CurrentUserResolver(context));
  }

  public String getTypeName() {
    return "Jira.Issue";
  }

  public FilterOperator getEditorBlocker() {
    return KeyFactory.create("editorBlocker", Boolean.FALSE);
  }

  public String getName() {
    return "issue";
  }

  /**
   * The content panel is wrapped with an ordering from the default issue column query; the sidebar
   * below gets no ordering.
   */
  public ViewPanel createPanel(LinkSource source) {
    IssueContentPanel contentPanel = new IssueContentPanel(source, issueData, context, this);
    return new ViewWrapper(contentPanel, Ordering.by(IssueColumnsBuilder.createDefaultQuery()));
  }

  public ViewPanel createSidebar(LinkSource source) {
    // fill details
    DetailsScrollPanel scrollPanel = new DetailsScrollPanel(issueData, context, false, source);
    return new ViewWrapper(scrollPanel, null);
  }

  @Override
  public ViewCallback createHeader(LinkSource source) {
    return new IssueViewHandler(this, source);
  }

  /**
   * Each variant is built on its first request and the same builder is returned afterwards; the
   * two are kept apart because only the non-full one carries Commit and Discard.
   */
  public ToolbarBuilder getToolbar(boolean fullSet) {
    if (fullSet) {
      if (fullToolbar == null)
        fullToolbar = buildToolbar(true);
      return fullToolbar;
    } else  {
      if (minimalToolbar == null)
        minimalToolbar = buildToolbar(false);
      return minimalToolbar;
    }
  }

  private ToolbarBuilder buildToolbar(boolean fullSet) {
    LinkSource toolbar = toolbarParent.getSubset("toolbar");

    // the large layout is used for both toolbar variants
    boolean large = true;
    ToolbarBuilder tb;
    if (large) {
      tb = ToolbarBuilder.createLarge();
    } else {
      tb = ToolbarBuilder.createSmall();
    }

    tb.addAction("Edit.EditArtifact");
    tb.add(StandardActions.VIEW_ITEM);
    tb.add(StandardActions.COPY_ID);
    tb.add(StandardActions.COPY_SUMMARY);
    tb.addAction("Edit.NewSubtask");
    tb.addAction("ArtifactAction.Assign");
    tb.addAction("ArtifactAction.CreateLink");
    // The workflow menu is added only when a ConnectionRegistry can be found; the toolbar link
    // source serves only for this menu's workflow subset.
    ConnectionRegistry workflowUtil = (ConnectionRegistry) ServiceLocator.find(ConnectionRegistry.class);
    if (workflowUtil != null) {
      LinkSource workflow = toolbar.getSubset("workflow");
      tb.add(new WorkflowActionsMenu(workflow, workflowUtil));
    }
    tb.add(blockerFlag);
    tb.addAction("ArtifactAction.Move");
    tb.add(StandardActions.DELETE_ITEM);
    tb.add(FieldRegistry.priorityFieldType);
    tb.add(FieldRegistry.dueDateFieldType);
    tb.addAction("Edit.Update");
    if(!fullSet){
      tb.addAction("Edit.Commit");
      tb.addAction("Edit.Discard");
    }
    tb.addAction("Edit.Tag");
    tb.add(createWatchAction(this.issueData, context));
    tb.add(createVotesAction(this.issueData, context));
    tb.addAction("X.Log.Work");
    tb.add(WorkLogActions.EDIT_WORK);
    tb.add(WorkLogActions.DELETE_WORK);
    return tb;
  }


  /**
   * Exact string matches on the action id pick a fixed field type or attacher, e.g.
   * Tools.Screenshot gives FileAttacher.INSTANCE; any other id falls through to the base class.
   */
  @Override
  protected IssueAction getActionFor(String action, ActionRegistry id) {
    if ("ArtifactAction.AddComment".equals(action))
      return FieldRegistry.summaryFieldType;
    else if ("ArtifactAction.EditComment".equals(action))
      return FieldRegistry.priorityFieldType;
    else if ("ArtifactAction.ReplyToComment".equals(action))
      return FieldRegistry.descriptionFieldType;
    else if ("ArtifactAction.AttachFile".equals(action))
      return AttachmentFieldType.INSTANCE;
    else if ("Tools.Screenshot".equals(action))
      return FileAttacher.INSTANCE;
    else if ("ArtifactAction.RemoveComment".equals(action))
      return FieldRegistry.dueDateFieldType;
    return super.getActionFor(action, id);
  }

  public ViewState getStateHolder() {
    return stateHolder;
  }

  public String getIncompleteNotice() {
    return "This issue is not fully downloaded.<br>What's missing: work logs, watches, votes, " +
      "workflow actions, and information which comments you can edit or delete.";
  }

  /**
   * Both a change and a load of the item trigger the same reload handler.
   */
  public void registerListeners(Event listener) {
    listener.forType(EventType.ITEM_CHANGED).invoke(Handlers.RELOAD);
    listener.forType(EventType.ITEM_LOADED).invoke(Handlers.RELOAD);
  }


  /**
   * Returns null unless data is an IssueSource. With raw set, the model's attribute is resolved
   * through the value cache with the resolver from ServiceHolder; otherwise the model user's name
   * is looked up in the user index. A null attribute or name, a ResolveException or a
   * ValueNotSetException also yields null, the exceptions after a logged warning.
   */
  static FieldValue2 resolveCellValue(Object data, IssueFieldContext context, boolean raw) {
    FieldValue2 res = null;
    if (data instanceof IssueSource) {
      if (raw) {
        try {
          Artifact attribute = ((IssueSource) data).getModel().getAttribute();
          if(attribute != null) {
            ValueResolver format = ((ServiceHolder) ServiceLocator.require(ServiceHolder.class)).getResolver();
            res = context.valueCache.resolve(attribute, format);
          }
        } catch (ResolveException e) {
          Log.warn(e);
        }
      } else {
        try {
          String name = ((IssueSource) data).getModel().getUser().getName();
          if (name != null)
            res = context.valueCache.getUserIndex().findUser(name, (IssueSource) data);
        } catch (ValueNotSetException e) {
          Log.warn("user name not set", e);
        }
      }
    }
    return res;
  }

}
