package jira;

import app.issue.*;

class PrimaryValueFactory implements ClientFactory {
  final ResolvingContext owner;

  PrimaryValueFactory(ResolvingContext owner) {
    this.owner = owner;
  }

  /**
   * Resolves a new value on each call; create goes through here too.
   */
  public ResolvedValue createValue() {
    return owner.getPrimary().resolve(new OwnerKeyRef(owner.owner.ownerKey));
  }

  public Object create() {
    return createValue();
  }
}
