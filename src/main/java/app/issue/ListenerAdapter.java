package app.issue;

import org.almworks.util.RuntimeInterruptedException;

class ListenerAdapter implements ValueChangeHandler {
  final IssueLinkService owner;

  ListenerAdapter(IssueLinkService owner) {
    this.owner = owner;
  }

  @Override
  public void onChange(int newValue, boolean transaction) {
    // A new row is handled by refreshFor; a changed row has its links read again, and an interrupt
    // is rethrown unchecked.
    if (transaction)
      return;
    try {
      owner.linkIndex.refreshRow(newValue);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }
}
