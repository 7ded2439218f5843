package app.issue;

/**
 * The operator under which an item keeps the links waiting to be added to it: a pair of the
 * direction and the list of linked items.
 */
class AddingLinksType extends FilterOperator {
  final LinkManager owner;

  AddingLinksType(LinkManager owner) {
    super("addingLinks", "Adding Links");
    this.owner = owner;
  }
}
