package app.issue;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Frames a panel with an etched border where the look and feel draws none of its own.
 */
public class PanelWrapper extends JPanel {
  public PanelWrapper(JComponent panel) {
    super(new BorderLayout());
    add(panel, BorderLayout.CENTER);
    setBorder(BorderFactory.createEtchedBorder());
  }
}
