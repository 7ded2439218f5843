/*
 * Turns range events into items for the listener. A changed range becomes the subscription's
 * sub-range bounded by offset and offset plus length, and a selection becomes its items within the
 * subscription.
 */
package app.issue;

class RangeForwarder extends RangeListenerBase {
  final ComponentVisitor listener;
  final Subscription range;
  final JiraConnection owner;

  RangeForwarder(JiraConnection owner, ComponentVisitor listener, Subscription range) {
    this.owner = owner;
    this.listener = listener;
    this.range = range;
  }

  public void onRangeChanged(int offset, int length) {
    listener.accept(range.subRange(offset, offset + length));
  }

  public void onSelection(Selection selection) {
    listener.accept(selection.toItems(range));
  }
}
