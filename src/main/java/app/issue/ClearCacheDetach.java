/*
 * When detached, fires CacheEvents.CLEAR to the owning ValueSelector's listeners.
 */
package app.issue;

import org.almworks.util.detach.Detach;

class ClearCacheDetach extends Detach {
  final ValueSelector owner;

  ClearCacheDetach(ValueSelector owner) {
    this.owner = owner;
  }

  protected void doDetach() {
    owner.listeners.fire(CacheEvents.CLEAR);
  }
}
