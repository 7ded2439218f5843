package app.issue;

import javax.swing.JComponent;

/**
 * A form whose comment goes with a visibility choice: getTarget is the visibility selector.
 */
public interface ValueTarget {
  JComponent getTarget();
}
