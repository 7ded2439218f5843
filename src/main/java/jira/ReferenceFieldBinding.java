package jira;

import app.issue.*;

/**
 * A field that refers to an item of another type by the item's id: the referenced type, whose
 * items are found by id, and the binding that keeps the reference.
 */
class ReferenceFieldBinding {
  final Target fieldType;
  final FieldBinding targetGetter;

  ReferenceFieldBinding(ItemFactory factory, FieldBinding targetGetter) {
    this.fieldType = new Target(factory);
    this.targetGetter = targetGetter;
  }

  /**
   * The referenced type.
   */
  static class Target {
    private final ItemFactory factory;

    Target(ItemFactory factory) {
      this.factory = factory;
    }

    ItemFactory getFactory() {
      return factory;
    }
  }
}
