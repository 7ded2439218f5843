package app.issue;

import javax.swing.event.ChangeListener;

/**
 * Hears each change of a value. Its key is the guard it shares with the listener that copies
 * values back, so that a copy does not echo.
 */
interface ValueListener extends ChangeListener {
  boolean[] getKey();
}
