package app.issue;

import java.util.List;

/**
 * An action that edits the selected issues in a form. updateState sets its presentation, and
 * computeState sets it for the selected issues that getSelectedIssues keeps. When it is run,
 * buildResult works out its parameter, buildChanges gives the form's editor items for the issues,
 * under the title that getLabel gives and the form id that getActionId gives, and apply applies
 * the form to the context that the action is run in.
 */
public abstract class IssueOperation extends BaseIssueAction {
  public void update(PresentationContext context) {
    super.update(context);
    if (context.getPresentationProperty(ActionTextKey.VALIDATION) == ValidationResult.DISABLED)
      return;
    try {
      computeState(context, getSelectedIssues(context.getSourceCollection(CreateRequest.KEY)));
    } catch (ActionException e) {
      context.setEnabled(false);
    }
  }

  /**
   * Sets the presentation for the selected issues; by default it stays as updateState left it.
   */
  protected void computeState(PresentationContext context, List issues) {
  }

  /**
   * The issues of the selection that the form edits; by default all of them.
   */
  protected List getSelectedIssues(List selection) {
    return selection;
  }

  /**
   * The parameter that the form is built and applied with; none by default.
   */
  protected Object buildResult(ActionContext context, List issues, LinkKey key) {
    return null;
  }

  /**
   * The form's editor items for the issues; settings keep the user's choices between runs.
   */
  protected abstract List buildChanges(List issues, LinkSource settings, Object param);

  protected abstract String getLabel(List issues);

  protected abstract String getActionId(Object param);

  protected void execute(ActionContext context) {
    List issues = getSelectedIssues(context.getSourceCollection(CreateRequest.KEY));
    Object param = buildResult(context, issues, (LinkKey) null);
    Context target = (Context) context.getSourceObject(Context.ROLE);
    List queries = buildChanges(issues, LinkSource.DEFAULT.getSubset(getActionId(param)), param);
    if (queries == null || queries.isEmpty())
      throw new ActionException();
    apply(target, queries, param);
  }

  /**
   * Runs when the form is applied to the context of an issue, after its editor items have written
   * their values; nothing more by default.
   */
  protected void apply(Context context, List queries, Object param) {
  }
}
