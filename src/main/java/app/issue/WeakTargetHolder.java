/*
 * Holds an option dialog through a weak reference, so this context doesn't keep the dialog alive.
 * getTarget returns null before any target is set or once the dialog has been collected.
 */
package app.issue;

import java.lang.ref.WeakReference;

class WeakTargetHolder extends TaskContext {
  private WeakReference reference;

  public void setTarget(OptionDialog target) {
    reference = new WeakReference(target);
  }

  public OptionDialog getTarget() {
    return reference != null ? (OptionDialog) reference.get() : null;
  }
}
