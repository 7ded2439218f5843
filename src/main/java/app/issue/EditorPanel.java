package app.issue;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Holds a field's editor in a form. A resizable panel scrolls the editor and keeps its preferred
 * size within the size limits.
 */
class EditorPanel extends JPanel {
  private final JComponent editor;
  private SizeLimits sizeLimits;

  EditorPanel(JComponent editor) {
    super(new BorderLayout());
    this.editor = editor;
    add(editor, BorderLayout.CENTER);
  }

  public void setResizable(boolean resizable) {
    removeAll();
    add(resizable ? new JScrollPane(editor) : editor, BorderLayout.CENTER);
    revalidate();
  }

  public void setSizeLimits(SizeLimits sizeLimits) {
    this.sizeLimits = sizeLimits;
    revalidate();
  }

  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return sizeLimits == null ? size : sizeLimits.limit(size);
  }
}
