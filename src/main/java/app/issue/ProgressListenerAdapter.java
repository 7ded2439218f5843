/*
 * Refreshes the index entry for each changed position that still has a value, and rethrows
 * interruption as an unchecked RuntimeInterruptedException.
 */
package app.issue;

import org.almworks.util.RuntimeInterruptedException;

class ProgressListenerAdapter implements ValueChangeHandler {
  final ItemIndex index;

  ProgressListenerAdapter(ItemIndex index) {
    this.index = index;
  }

  @Override
  public void onChange(int i, boolean valueExists) {
    if (!valueExists)
      return;
    try {
      index.refreshFor(i);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }
}
