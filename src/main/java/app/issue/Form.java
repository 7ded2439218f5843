package app.issue;

import javax.swing.JComponent;

/**
 * A form shown in a dialog: its component, and dispose to release what it listens to once the
 * dialog closes.
 */
public interface Form {
  JComponent getContent();

  void dispose();
}
