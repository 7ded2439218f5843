package jira;

import app.issue.*;

class PrimaryValueFactory extends LazyFactory {
  final ResolvingContext owner;

  PrimaryValueFactory(ResolvingContext owner) {
    this.owner = owner;
  }

  /**
   * Resolves a new value on each call; getValue goes through here too.
   */
  public ResolvedValue createValue() {
    return owner.getPrimary().resolve(new OwnerKeyRef(owner.owner.ownerKey));
  }

  public Object getValue() {
    return createValue();
  }
}
