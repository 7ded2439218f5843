package app.issue;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts on each change it is told of, unless an action that shares its guard is acting already;
 * two actions that copy values in opposite directions share one guard so that a copy does not
 * echo back.
 */
public abstract class GuardedAction implements ChangeListener {
  private final boolean[] guard;

  protected GuardedAction() {
    this(new boolean[1]);
  }

  protected GuardedAction(boolean[] guard) {
    this.guard = guard;
  }

  /**
   * The guard, to be shared with another action.
   */
  public boolean[] getState() {
    return guard;
  }

  public void stateChanged(ChangeEvent e) {
    if (guard[0])
      return;
    guard[0] = true;
    try {
      fire();
    } finally {
      guard[0] = false;
    }
  }

  protected abstract void fire();
}
