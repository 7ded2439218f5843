package app.issue;

import org.almworks.util.RuntimeInterruptedException;

class ListenerAdapter implements ValueChangeHandler {
  final IssueLinkService owner;

  ListenerAdapter(IssueLinkService owner) {
    this.owner = owner;
  }

  @Override
  public void onChange(int newValue, boolean transaction) {
    // Changes inside a transaction are ignored. Otherwise this blocks until the link index reaches
    // newValue, and an interrupt is rethrown unchecked.
    if (transaction)
      return;
    try {
      owner.linkIndex.waitFor(newValue);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }
}
