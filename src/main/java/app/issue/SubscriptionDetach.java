/*
 * Detach action that sets its subscription's state back to INITIAL when run, and it keeps the
 * owner it was given.
 */
package app.issue;

import org.almworks.util.detach.Detach;

class SubscriptionDetach extends Detach {
  final Subscription subscription;
  final SubscriptionOwner owner;

  SubscriptionDetach(SubscriptionOwner owner, Subscription subscription) {
    this.owner = owner;
    this.subscription = subscription;
  }

  protected void doDetach() {
    subscription.setState(ModelState.INITIAL);
  }
}
