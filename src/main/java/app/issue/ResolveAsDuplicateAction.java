/*
 * Link action that resolves the single selected issue as a duplicate of the chosen target. Both
 * state updates and result building need three things for that issue: a workflow transition whose
 * text starts with RESOLVE, a "duplicates" link direction for its item, and a "duplicate" link
 * type. If any is missing, ActionException is thrown. buildResult packs the three into a Triple,
 * which buildChanges, applyHistory and getActionId unpack.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public class ResolveAsDuplicateAction extends AbstractLinkOperation {
  private static final String resolveLabel = "Resolve as Duplicate…";
  private static final String duplicateType = "duplicate";
  private static final String duplicatesType = "duplicates";
  /**
   * Matches "RESOLVE" alone or followed by whitespace and any text, in any case. "Resolve Issue"
   * matches; "Resolved" does not, because the D is not whitespace.
   */
  private static final Pattern resolvePattern = Pattern.compile("^RESOLVE(\\s+.*)?$", Pattern.CASE_INSENSITIVE);

  public ResolveAsDuplicateAction() {
    setDefaultPresentation(ActionTextKey.NAME, resolveLabel);
    setDefaultPresentation(ActionTextKey.SMALL_ICON, IssueIcons.RESOLVE_DUPLICATE);
    setDefaultPresentation(ActionTextKey.PLACE, ActionPlaceKey.DEFAULT);
    watchRole(TransitionsProvider.ROLE);
  }

  /**
   * The watches are placed before the lookups that may throw, so they are registered even when the
   * action turns out not to apply.
   */
  protected void updateState(PresentationContext context) {
    ActionGuards.require(context, ActionRule.DEFAULT);

    List links = LinkActions.getItems(context);
    ValueList actions = ((TransitionsProvider) context.getSourceObject(TransitionsProvider.ROLE)).getTransitions();
    context.watch(actions);

    IssueSource source = (IssueSource) LinkActions.single(links, IssueSource.class);
    IssueFieldContext container = source.getFieldContext();
    context.watch(container.linkManager.getChangeSource());
    context.watch(container.getLinkTypes());

    // each lookup throws when the action is not applicable
    WorkflowTransitionHandler resolveAction = findResolveAction(actions, source);
    // The results are discarded here; these calls only confirm that the relation and the link type
    // exist.
    findDuplicatesRelation(container.linkManager, source);
    findDuplicateLink(container.getLinkTypes(), source);

    ActionIds.setId(context, "ArtifactAction.ResolveAsDuplicate");
    ActionBridge.connect(resolveAction, new FilteredOptionSink(this, context));
  }

  /**
   * Always throws, so unsupported input never proceeds.
   */
  protected void unsupported(PresentationContext context, List links) {
    assert false;
    throw new ActionException();
  }

  protected Object buildResult(ActionContext actionCtx, List links, LinkKey actionKey) {
    ValueList actions = ((TransitionsProvider) actionCtx.getSourceObject(TransitionsProvider.ROLE)).getTransitions();
    IssueSource source = (IssueSource) LinkActions.single(links, IssueSource.class);
    IssueFieldContext container = source.getFieldContext();
    WorkflowTransitionHandler resolveFn = findResolveAction(actions, source);
    LinkDirection duplicatesAction = findDuplicatesRelation(container.linkManager, source);
    ColumnValue duplicateLink = findDuplicateLink(container.getLinkTypes(), source);
    Triple ret = Triple.of(resolveFn, duplicatesAction, duplicateLink);
    return ret;
  }

  /**
   * Returns null when the result is not a Triple or the transition lacks a context or a record.
   */
  protected List buildChanges(List issues, LinkSource targetContainer, Object actionResult) {
    if (!(actionResult instanceof Triple))
      return null;
    Triple tuple = (Triple) actionResult;
    WorkflowTransitionHandler resolveAction = (WorkflowTransitionHandler) tuple.getFirst();
    LinkDirection duplicatesRelation = (LinkDirection) tuple.getSecond();
    ColumnValue duplicateLink = (ColumnValue) tuple.getThird();
    IssueSource selection = resolveAction.getContext();
    ResultRecord resolveRec = resolveAction.getTransition();

    // the edit applies the transition, sets the duplicate link type if the transition has the links field,
    // adds the 'duplicates' link and then the transition's fields
    if (selection == null || resolveRec == null)
      return null;
    IssueQueryBuilder builder = IssueQueryBuilder.create(selection, issues);
    IssueFields entityField = ((JiraContext) selection.getConnection()).getContainer().fieldBindings;
    List names = Collections15.arrayList(resolveRec.getItems());
    builder.addValue(resolveRec.getAction());
    // The duplicate link type is set only when consumeFlag reports the links field among the
    // transition's item names.
    if (ActionDispatcher.consumeFlag(IssueField.LIST_LINKS, names, entityField))
      builder.setLinkType(duplicateLink);
    builder.addLinkQuery(targetContainer, duplicatesRelation);
    builder.startFields();
    ActionDispatcher.applyActions(builder, names, entityField);
    builder.finishFields();
    return builder.getResults();
  }

  @Override
  protected void applyHistory(EditHistoryAction history, ObservableHandle watchable, List controls, Object actionResult) {
    // Delegates to the transition with a null result; it does nothing for a non-Triple result or a
    // missing transition.
    if (!(actionResult instanceof Triple)) return;
    Triple tuple = (Triple) actionResult;
    WorkflowTransitionHandler resolveAction = (WorkflowTransitionHandler) tuple.getFirst();
    if (resolveAction != null)
      resolveAction.applyHistory(history, watchable, controls, null);
  }

  /**
   * With a single key, e.g. ABC-1, the label is "Resolve ABC-1 as Duplicate"; otherwise the count
   * is appended, e.g. "Resolve as Duplicate… 3 Issues".
   */
  protected String getLabel(List links) {
    String duplicateRef = ActionDispatcher.extractSingleKey(links);
    String label;
    if (duplicateRef != null) {
      label = "Resolve " + duplicateRef + " as Duplicate";
    } else {
      label = resolveLabel + " " + links.size() + " Issues";
    }
    return label;
  }

  /**
   * Appends ".asdup" to the transition's id. With no Triple or no transition, the id is just
   * ".asdup".
   */
  protected String getActionId(Object actionResult) {
    String asdupKey = "";
    if (actionResult instanceof Triple) {
      WorkflowTransitionHandler resolveAction = (WorkflowTransitionHandler) ((Triple) actionResult).getFirst();
      if (resolveAction != null)
        asdupKey = resolveAction.getActionId((Object) null);
    }
    return asdupKey + ".asdup";
  }

  /**
   * Returns the first non-null link type that is named "duplicate" in any case and has an
   * artifact.
   */
  private ColumnValue findDuplicateLink(IssueValues2 linkTypes, IssueSource controller) {
    List linkTypesList = linkTypes.selectAll(
      controller);
    for (Iterator iterator = linkTypesList.iterator(); iterator.hasNext();) {
      ColumnValue linkType = (ColumnValue) iterator.next();
      if (linkType == null) continue;
      if (duplicateType.equalsIgnoreCase(linkType.getName()) && linkType.getArtifact() != null) {
        return linkType;
      }
    }
    throw new ActionException();
  }

  /**
   * Returns the first direction whose issue type matches the selected item by FieldUtils.equal,
   * that has an endpoint, and whose name is "duplicates" in any case.
   */
  private LinkDirection findDuplicatesRelation(LinkManager fields, IssueSource controller) {
    Artifact source = controller.getItem();
    for (Iterator iterator = fields.getDirections().iterator(); iterator.hasNext();) {
      LinkDirection field = (LinkDirection) iterator.next();
      if (field == null) continue;
      if (field.getIssueType() == null) continue;
      if (!FieldUtils.equal(field.getIssueType(), source)) continue;
      if (field.getEndpoint() == null) continue;
      if (!(duplicatesType.equalsIgnoreCase(field.getName()))) continue;
      return field;
    }
    throw new ActionException();
  }

  /**
   * Only transitions that belong to the same issue source and have a record are matched against
   * the pattern.
   */
  private WorkflowTransitionHandler findResolveAction(ValueList actions, IssueSource controller) {
    for (Iterator iterator = actions.iterator(); iterator.hasNext();) {
      ActionItem item = (ActionItem) iterator.next();
      if (item instanceof WorkflowTransitionHandler) {
        WorkflowTransitionHandler action = (WorkflowTransitionHandler) item;
        if (!Util.equals(controller, action.getContext())) continue;
        ResultRecord rec = action.getTransition();
        if (rec == null)
          continue;
        String desc = Util.upper(rec.getText());
        if (resolvePattern.matcher(desc).matches())
          return action;
      }
    }
    throw new ActionException();
  }
}
