package app.issue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The model of a view of one kind of item: the filter and sorters of its table, its default
 * actions in registration order, the fields it shows, its header and the actions it runs for the
 * program's action ids.
 */
abstract class BaseViewModel {
  private final List filter;
  private final Map sorters;
  private final List defaultActions;

  protected BaseViewModel(List filter, Map sorters, List defaultActions) {
    this.filter = filter;
    this.sorters = sorters;
    this.defaultActions = Collections.unmodifiableList(defaultActions);
  }

  public List getFilter() {
    return filter;
  }

  public Map getSorters() {
    return sorters;
  }

  public List getDefaultActions() {
    return defaultActions;
  }

  public abstract void describeFields(FieldLayout layout);

  public abstract ViewCallback createHeader(LinkSource source);

  /**
   * The action that runs for the action id in this view; by default the one that the registry
   * holds under the id, or null.
   */
  protected IssueAction getActionFor(String action, ActionRegistry registry) {
    Object registered = registry == null ? null : registry.getActions().get(action);
    return registered instanceof IssueAction ? (IssueAction) registered : null;
  }

  /**
   * The action that runs for the action id in this view, looked up in the program's registry.
   */
  public IssueAction getAction(String action) {
    return getActionFor(action, (ActionRegistry) ServiceLocator.get(ActionRegistry.class));
  }
}
