/*
 * Subclasses supply the title and the items through the two abstract methods. The panel is built
 * on the first getComponent call, and every later call returns that same panel. The JList is
 * backed by the model field, so refilling the model updates what is shown without rebuilding the
 * panel.
 */
package app.issue;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A tab that shows a titled list; title and items are read again whenever the tab is shown.
 */
public abstract class ListSource extends SettingsTab {
  private final DefaultListModel model = new DefaultListModel();
  private final JLabel titleLabel = new JLabel();
  private JPanel panel;

  protected ListSource(ConnectionBase dialog) {
    super(dialog);
  }

  protected abstract List getItems();

  protected abstract String getTitle();

  public String getTabName() {
    return "Summary";
  }

  public JComponent getComponent() {
    // The listener is added only here, together with the panel, so each showing refills the list
    // once and not once per getComponent call.
    if (panel == null) {
      panel = new JPanel(new BorderLayout(0, 8));
      panel.add(titleLabel, BorderLayout.NORTH);
      panel.add(new JScrollPane(new JList(model)), BorderLayout.CENTER);
      panel.addAncestorListener(new AncestorListener() {
        public void ancestorAdded(AncestorEvent event) {
          titleLabel.setText(getTitle());
          // Clearing first keeps the items from an earlier showing from piling up. getItems must
          // not return null, or the loop throws.
          model.clear();
          for (Object item : getItems())
            model.addElement(item);
        }

        public void ancestorRemoved(AncestorEvent event) {
        }

        public void ancestorMoved(AncestorEvent event) {
        }
      });
    }
    return panel;
  }
}
