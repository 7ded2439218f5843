/*
 * Presents one workflow transition as an action on selected issues. computeState hides the action
 * when an issue belongs to another connection, and disables it when an issue cannot take the
 * transition. That is decided by the issue's stored available actions when it has no pending
 * update and that list is non-empty; otherwise the page-state cache is asked by project, type and
 * status ids. buildChanges builds the edit from the transition's action and items, and
 * applyHistory records the transition id in the edit history. setTransition swaps the transition
 * and notifies watchers so that the label refreshes.
 */
package app.issue;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Util;

class WorkflowTransitionHandler extends AbstractLinkOperation implements HasValue, ActionItem {
  public static final Comparator COMPARATOR = new CaseInsensitiveComparator();

  /**
   * setTransition fires this notifier, and updateState registers it so that the presentation
   * updates when the transition changes.
   */
  private final ChangeNotifier dirtyFlag = new ChangeNotifier();
  private final IssueSource context;
  private final IssueFieldSet fieldTypes;
  private ResultRecord transition;
  private JiraDependencyCache evaluator;

  public WorkflowTransitionHandler(IssueSource context, ResultRecord transition) {
    this.context = context;
    this.transition = transition;
    JiraContext jiraContext = this.context.getConnection();
    fieldTypes = jiraContext.getContainer().getFieldSet();
    evaluator = jiraContext.getPageState();
  }

  public void setTransition(ResultRecord transition) {
    // A null transition is refused: the current one stays, and the assertion fails when assertions
    // are enabled.
    if (transition != null) {
      this.transition = transition;
      dirtyFlag.fireChanged();
    } else {
      assert false : this;
    }
  }

  public ResultRecord getTransition() {
    return transition;
  }

  public IssueSource getContext() {
    return context;
  }

  protected void updateState(PresentationContext presentation) {
    presentation.putPresentationProperty(ActionTextKey.NAME, getLabelWithEllipsis());
    presentation.watch(dirtyFlag);
  }

  protected void computeState(PresentationContext presentation, List issues) {
    ValidationResult validity = ValidationResult.ENABLED;
    for (Iterator i = issues.iterator(); i.hasNext();) {
      CreateRequest issue = (CreateRequest) i.next();
      // The first issue from another connection hides the action and stops the scan. A
      // non-matching issue only disables the action and the scan goes on, so a foreign issue found
      // later still hides it.
      if (issue.getConnection() != context) {
        validity = ValidationResult.INVISIBLE;
        break;
      }
      if (!matchesIssue(issue))
        validity = ValidationResult.DISABLED;
    }
    presentation.setEnabled(validity);
  }

  public Object getValue() {
    return getTransitionId();
  }

  public Long getTransitionId() {
    return transition.getTimestamp();
  }

  final String getLabelWithEllipsis() {
    // Appends a horizontal ellipsis, e.g. "Resolve" becomes "Resolve…".
    return transition.getText() + "\u2026";
  }

  private boolean matchesIssue(CreateRequest issue) {
    int actionId = transition.getId();
    byte[] update = (byte[]) issue.getValue(fieldTypes.pendingUpdate);
    if (update == null || update.length == 0) {
      List actions = (List) issue.getValue(fieldTypes.availableActions);
      if (actions != null && actions.size() > 0) {
        for (Iterator i = actions.iterator(); i.hasNext();) {
          ResultRecord a = (ResultRecord) i.next();
          if (actionId == a.getId())
            return true;
        }
        return false;
      }
    }

    String issueKey = (String) issue.getValue(fieldTypes.key);
    // From this point, an issue without a key, project id, type or status fails; readIntField
    // gives -1 for a missing or non-numeric id.
    if (issueKey == null || issueKey.length() == 0)
      return false;

    FieldValue2 projectField = (FieldValue2) issue.getValue(fieldTypes.project);
    JiraContext jiraContext = context.getConnection();
    Integer projectId = projectField != null ? jiraContext.getContainer().projectItem.getProjectId(projectField) : null;
    if (projectId == null)
      return false;
    int typeId = readIntField(issue, fieldTypes.type);
    int statusId = readIntField(issue, fieldTypes.status);

    if (projectId < 0 || typeId < 0)
      return false;
    if (statusId < 0)
      return false;
    Boolean flag = evaluator.lookupFlag(actionId, projectId, typeId, statusId);
    // A missing answer from the cache counts as not allowed.
    return flag != null && flag;
  }

  private int readIntField(CreateRequest issue, FilterOperator field) {
    FieldValue2 fieldValue2 = (FieldValue2) issue.getValue(field);
    return fieldValue2 == null ? -1 : Util.toInt(fieldValue2.getId(), -1);
  }

  protected String getActionId(Object p) {
    // E.g. transition 5 in context "c1" gives "workflow.5.c1".
    return "workflow." + transition.getId() + "." + context.getId();
  }

  protected List buildChanges(List primary, LinkSource source, Object p) {
    // The builder takes the transition action first, then its items through the field bindings,
    // then user loading and links, and only after those are the results read.
    IssueQueryBuilder builder = IssueQueryBuilder.create(context, primary);
    builder.addValue(transition.getAction());
    ActionDispatcher.applyActionsToArray(builder, transition.getItems(), context.getFieldContext().fieldBindings);
    builder.loadByUser();
    builder.addLinks(source);
    return builder.getResults();
  }

  protected String getLabel(List filteredIssues) {
    String desc = transition.getText();
    String singleKey = ActionDispatcher.extractSingleKey(filteredIssues);
    // When a single key is extracted the label reads e.g. "Resolve KEY-1"; otherwise it reads e.g.
    // "Resolve (3 Issues)".
    if (singleKey != null) {
      desc += " " + singleKey;
    } else {
      desc += " (" + filteredIssues.size() + " Issues)";
    }
    return desc;
  }

  @Override
  protected void applyHistory(EditHistoryAction eha, ObservableHandle state, List appliedTo, Object p) {
    // Records the numeric transition id, which EditHistoryAction later turns into a Counter
    // operation.
    eha.markApplied(state, transition.getId());
  }

  public boolean isAvailable() {
    return true;
  }

  @Override
  public String toString() {
    ResultRecord t = this.transition;
    // Falls back to the default string only when the transition is null.
    return t == null ? super.toString() : t.getText();
  }
}
