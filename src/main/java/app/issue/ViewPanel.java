package app.issue;

import javax.swing.JComponent;

/**
 * A panel of a view, such as an issue's details; dispose releases what it holds.
 */
public interface ViewPanel {
  JComponent getView();

  void dispose();
}
