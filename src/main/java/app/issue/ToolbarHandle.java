package app.issue;

import javax.swing.JComponent;

/**
 * What a section of the issue view shows under its header.
 */
public interface ToolbarHandle {
  JComponent getComponent();
}
