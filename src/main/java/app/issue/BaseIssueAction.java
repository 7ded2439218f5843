package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

/**
 * An action on what is selected where it is run. Its presentation starts from the defaults set
 * here; it is enabled only while every watched role has a value and updateState does not throw
 * ActionException.
 */
public abstract class BaseIssueAction implements IssueAction {
  private final Map defaultPresentation = Collections15.linkedHashMap();
  private final List watchedRoles = Collections15.arrayList();
  private final List updateSources = Collections15.arrayList();

  protected BaseIssueAction() {
  }

  protected BaseIssueAction(String name) {
    setDefaultPresentation(ActionTextKey.NAME, name);
  }

  protected BaseIssueAction(String name, Icon icon) {
    this(name);
    setDefaultPresentation(ActionTextKey.ICON, icon);
  }

  protected void setDefaultPresentation(Object key, Object value) {
    defaultPresentation.put(key, value);
  }

  /**
   * The action is available only when the context has a value under the role.
   */
  protected void watchRole(Object role) {
    watchedRoles.add(role);
  }

  /**
   * The presentation is to be updated again whenever the source changes.
   */
  protected void updateOnChange(Object source) {
    updateSources.add(source);
  }

  public Map getDefaultPresentation() {
    return Collections15.unmodifiableMapCopy(defaultPresentation);
  }

  public List getUpdateSources() {
    return Collections15.unmodifiableListCopy(updateSources);
  }

  public void update(PresentationContext context) {
    try {
      for (Iterator ii = watchedRoles.iterator(); ii.hasNext();)
        context.getSourceCollection(ii.next());
      context.setEnabled(true);
      updateState(context);
    } catch (ActionException e) {
      context.setEnabled(false);
    }
  }

  protected void updateState(PresentationContext context) {
  }

  /**
   * Runs the action; an ActionException ends it without effect beyond what was done.
   */
  public void perform(ActionContext context) {
    try {
      execute(context);
    } catch (ActionException e) {
      Log.debug(e);
    }
  }

  protected abstract void execute(ActionContext context);
}
