package app.issue;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The look of the details panels: a document-like background, the label font and a margin.
 */
class UiStyle {
  public static final Border PANEL_BORDER = BorderFactory.createEmptyBorder(5, 5, 5, 5);

  public static Color getBackground() {
    Color color = UIManager.getColor("TextArea.background");
    return color != null ? color : Color.WHITE;
  }

  public static void applyPanelStyle(JComponent panel) {
    panel.setOpaque(true);
    panel.setFont(UIManager.getFont("Label.font"));
  }
}
