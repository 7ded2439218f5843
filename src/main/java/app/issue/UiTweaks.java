package app.issue;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lets the background of a details panel show through its labels and inner panels, and through
 * the viewport of its scroll pane.
 */
class UiTweaks {
  public static void adjustPanel(JComponent panel) {
    Component[] children = panel.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof JLabel || children[i] instanceof JPanel)
        ((JComponent) children[i]).setOpaque(false);
    }
  }

  public static void adjustScrollPane(JScrollPane scrollPane) {
    Component view = scrollPane.getViewport().getView();
    if (view != null)
      scrollPane.getViewport().setBackground(view.getBackground());
  }
}
