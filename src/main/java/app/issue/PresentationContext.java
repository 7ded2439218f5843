package app.issue;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.almworks.util.Collections15;

/**
 * The context in which an action updates how it is shown: besides what it would run on, it takes
 * the action's presentation (name, description, validation state and so on, under ActionTextKey
 * keys) and the sources whose changes call for another update.
 */
public class PresentationContext extends ActionContext {
  private final Map presentation = Collections15.linkedHashMap();
  private final List watched = Collections15.arrayList();

  public PresentationContext(JComponent component, String label, Map sources, Map defaultPresentation) {
    super(component, label, sources);
    presentation.putAll(defaultPresentation);
  }

  public void putPresentationProperty(String key, Object value) {
    presentation.put(key, value);
  }

  public Object getPresentationProperty(String key) {
    return presentation.get(key);
  }

  public Map getPresentation() {
    return Collections15.unmodifiableMapCopy(presentation);
  }

  public void setEnabled(boolean enabled) {
    setEnabled(enabled ? ValidationResult.ENABLED : ValidationResult.DISABLED);
  }

  public void setEnabled(ValidationResult state) {
    putPresentationProperty(ActionTextKey.VALIDATION, state);
  }

  /**
   * The action is updated again whenever the source changes.
   */
  public void watch(Object source) {
    watched.add(source);
  }

  public List getWatched() {
    return Collections15.unmodifiableListCopy(watched);
  }

  /**
   * The action is available only when there is a value under the role.
   */
  public void watchRole(Object role) {
    getSourceCollection(role);
  }
}
