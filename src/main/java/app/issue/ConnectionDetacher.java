/*
 * When detached, clears the owner's listener reference, so ConnectionTestFinisher afterwards finds
 * no view.
 */
package app.issue;

import org.almworks.util.detach.Detach;

class ConnectionDetacher extends Detach {
  final ServerInfoLoader owner;

  ConnectionDetacher(ServerInfoLoader owner) {
    this.owner = owner;
  }

  protected void doDetach() {
    owner.listenerRef.set(null);
  }
}
