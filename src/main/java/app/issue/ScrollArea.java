package app.issue;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;

/**
 * A scroll pane; an adaptive one is no taller than its content needs, up to its preferred size.
 */
public class ScrollArea extends JScrollPane {
  private boolean adaptive;

  public void setAdaptive(boolean adaptive) {
    this.adaptive = adaptive;
    revalidate();
  }

  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    if (!adaptive || getViewport().getView() == null)
      return size;
    Insets insets = getInsets();
    int content = getViewport().getView().getPreferredSize().height + insets.top + insets.bottom;
    return new Dimension(size.width, Math.min(size.height, content));
  }
}
