package app.issue;

import javax.swing.JComponent;

/**
 * A panel of an issue view as the view shows it, with the order its rows are sorted in (none when
 * null).
 */
public class ViewWrapper implements ViewFactory3 {
  private final ViewPanel panel;
  private final Ordering ordering;

  public ViewWrapper(ViewPanel panel, Ordering ordering) {
    this.panel = panel;
    this.ordering = ordering;
  }

  public Ordering getOrdering() {
    return ordering;
  }

  public JComponent getView() {
    return panel.getView();
  }

  public void dispose() {
    panel.dispose();
  }
}
