package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;

import org.almworks.util.detach.DetachComposite;

/**
 * A toolbar button that shows an action's presentation and runs the action when pressed. Without an
 * action it stays disabled.
 */
public class ActionButton extends JButton {
  private final IssueAction action;
  private DetachComposite watching = new DetachComposite();

  public ActionButton(IssueAction action) {
    this.action = action;
    setFocusable(false);
    if (action == null) {
      setEnabled(false);
      return;
    }
    updatePresentation();
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ActionButton.this.action.perform(new ActionContext(ActionButton.this, getText(), Collections.EMPTY_MAP));
        updatePresentation();
      }
    });
  }

  /**
   * Asks the action for its presentation here and shows it; a change of a source that the action
   * watches asks again, on the event thread.
   */
  public void updatePresentation() {
    PresentationContext context = new PresentationContext(this, getText(), Collections.EMPTY_MAP,
      action.getDefaultPresentation());
    action.update(context);
    watching.detach();
    watching = new DetachComposite();
    for (Iterator it = context.getWatched().iterator(); it.hasNext();) {
      Object source = it.next();
      if (source instanceof ChangeSignal)
        ((ChangeSignal) source).addListener(watching, BackgroundExecutor.EXECUTOR, new Refreshable() {
          public void refresh() {
            updatePresentation();
          }
        });
    }
    show(context.getPresentationProperty(ActionTextKey.NAME), context.getPresentationProperty(ActionTextKey.ICON),
      context.getPresentationProperty(ActionTextKey.TOOLTIP));
    Object validation = context.getPresentationProperty(ActionTextKey.VALIDATION);
    setEnabled(validation != ValidationResult.DISABLED && validation != ValidationResult.INVISIBLE);
    setVisible(validation != ValidationResult.INVISIBLE);
  }

  /**
   * Replaces parts of the presentation: the values, by ActionTextKey key, are value providers.
   */
  public void setPresentation(Map values) {
    for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Object value = ((ValueProvider) entry.getValue()).getValue();
      if (ActionTextKey.NAME.equals(entry.getKey()))
        show(value, null, null);
      else if (ActionTextKey.ICON.equals(entry.getKey()))
        show(null, value, null);
      else if (ActionTextKey.TOOLTIP.equals(entry.getKey()))
        show(null, null, value);
    }
  }

  private void show(Object name, Object icon, Object tooltip) {
    if (name != null)
      setText(String.valueOf(name));
    if (icon instanceof Icon)
      setIcon((Icon) icon);
    if (tooltip != null)
      setToolTipText(String.valueOf(tooltip));
  }
}
