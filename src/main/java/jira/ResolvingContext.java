package jira;

import app.issue.*;

/**
 * Resolves the primary value of an owner item: the value that the primary field holds for it.
 */
class ResolvingContext {
  final Owner owner;
  private final Primary primary;

  ResolvingContext(Artifact ownerKey, FieldBinding primaryField) {
    this.owner = new Owner(ownerKey);
    this.primary = new Primary(primaryField);
  }

  Primary getPrimary() {
    return primary;
  }

  /**
   * The item whose primary value is resolved.
   */
  static class Owner {
    final Artifact ownerKey;

    Owner(Artifact ownerKey) {
      this.ownerKey = ownerKey;
    }
  }

  /**
   * Reads the primary field of the owner that a ref names.
   */
  static class Primary {
    private final FieldBinding field;

    Primary(FieldBinding field) {
      this.field = field;
    }

    ResolvedValue resolve(OwnerKeyRef ref) {
      return new ResolvedValue(ref.key, ref.key == null ? null : field.get(ref.key));
    }
  }
}
