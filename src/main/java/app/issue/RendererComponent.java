package app.issue;

import javax.swing.JLabel;

/**
 * The label that paints one table cell at a time.
 */
public class RendererComponent extends JLabel {
  public RendererComponent() {
    setOpaque(true);
  }
}
