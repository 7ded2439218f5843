/*
 * On detach, sets the owning ConnectionOwner's state to inactive.
 */
package app.issue;

import org.almworks.util.detach.Detach;

class DetachConnection extends Detach {
  final ConnectionOwner owner;

  DetachConnection(ConnectionOwner owner) {
    this.owner = owner;
  }

  protected void doDetach() {
    owner.state.setActive(false);
  }
}
