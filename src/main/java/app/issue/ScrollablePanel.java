package app.issue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Holds a panel in a scroll pane so that it takes the viewport's width and scrolls only up and
 * down, by one line of its font at a time.
 */
class ScrollablePanel extends JPanel implements Scrollable {
  ScrollablePanel(JComponent content) {
    super(new BorderLayout());
    setOpaque(false);
    add(content, BorderLayout.CENTER);
  }

  public Dimension getPreferredScrollableViewportSize() {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
    return getFontMetrics(getFont()).getHeight();
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
    return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
  }

  public boolean getScrollableTracksViewportWidth() {
    return true;
  }

  public boolean getScrollableTracksViewportHeight() {
    return false;
  }
}
