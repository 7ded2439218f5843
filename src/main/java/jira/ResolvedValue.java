package jira;

import app.issue.*;

/**
 * The primary value of an owner item, as it was when resolved; null when the owner has none.
 */
class ResolvedValue {
  final Artifact owner;
  final Object value;

  ResolvedValue(Artifact owner, Object value) {
    this.owner = owner;
    this.value = value;
  }
}
