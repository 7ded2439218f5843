package app.issue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.almworks.util.Collections15;

/**
 * What an action is run on: the objects that the place it is run from offers under their roles
 * (such as the selected issues), that component, and the action's name.
 */
public class ActionContext {
  private final JComponent component;
  private final String label;
  private final Map sources;

  /**
   * Each role maps to one object or to a collection of them.
   */
  public ActionContext(JComponent component, String label, Map sources) {
    this.component = component;
    this.label = label;
    this.sources = sources;
  }

  public JComponent getComponent() {
    return component;
  }

  public String getLabel() {
    return label;
  }

  /**
   * The values that the context holds, by role.
   */
  public Map getSources() {
    return sources;
  }

  /**
   * The one object under the role; without one the action cannot run.
   */
  public Object getSourceObject(Object role) {
    List list = getSourceCollection(role);
    if (list.size() != 1)
      throw new ActionException();
    return list.get(0);
  }

  /**
   * The objects under the role; without any the action cannot run.
   */
  public List getSourceCollection(Object role) {
    Object value = sources.get(role);
    List list = value instanceof Collection ? Collections15.arrayList((Collection) value) : Collections15.arrayList();
    if (value != null && !(value instanceof Collection))
      list.add(value);
    if (list.isEmpty())
      throw new ActionException();
    return list;
  }
}
