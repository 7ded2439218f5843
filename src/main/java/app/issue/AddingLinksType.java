package app.issue;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * The operator under which an item keeps the links waiting to be added to it: a pair of the
 * direction and the list of linked items. When the edit is committed, it adds those links.
 */
class AddingLinksType extends FilterOperator implements EditApplier {
  final LinkManager owner;

  AddingLinksType(LinkManager owner) {
    super("addingLinks", "Adding Links");
    this.owner = owner;
  }

  /**
   * Links the edited issue to the issues of the keys, in the direction.
   */
  public void apply(EditContext context) {
    ComponentPair links = (ComponentPair) context.getValue(getKey());
    if (links == null)
      return;
    owner.updateFromSet(context.getWriter(), new LinkedHashSet((List) links.getSecond()), (LinkDirection) links.getFirst(),
      context.getStoreSession());
  }
}
