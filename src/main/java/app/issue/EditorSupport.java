package app.issue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.almworks.util.detach.Detach;

/**
 * Sets up the editor component of a field's value.
 */
class EditorSupport {
  /**
   * A read-only component is disabled. Any other gets the toolbar's actions as its menu, with an
   * action that clears the value to what the mutator makes of none; the menu is taken away when the
   * source's lifespan ends.
   */
  public static void setup(ValueSource source, final JComponent component, ToolbarModel toolbar,
    final ModelMutator mutator, boolean readOnly, final ValueModel value)
  {
    component.setEnabled(!readOnly);
    if (readOnly || toolbar == null)
      return;
    toolbar.add(new AbstractAction("Clear") {
      public void actionPerformed(ActionEvent e) {
        value.setValue(mutator.toValue(null));
      }
    });
    component.setComponentPopupMenu(toolbar.createMenu());
    source.getLifespan().add(new Detach() {
      protected void doDetach() {
        component.setComponentPopupMenu(null);
      }
    });
  }
}
