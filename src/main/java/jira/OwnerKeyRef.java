package jira;

import app.issue.*;

/**
 * Names an owner item by its key.
 */
class OwnerKeyRef {
  final Artifact key;

  OwnerKeyRef(Artifact key) {
    this.key = key;
  }
}
