package app.issue;

import javax.swing.JComponent;

/**
 * An editor that resolves a merge conflict in a window of its own; the window disposes it when
 * it closes.
 */
public interface MergeComponent {
  JComponent getComponent();

  void dispose();
}
