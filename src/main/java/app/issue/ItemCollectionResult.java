package app.issue;

import java.util.Collection;

/**
 * Marker for the condition "field is one of the items": the field and the items' keys.
 */
public class ItemCollectionResult extends BaseMarker {
  private final IssueField field;
  private final Collection items;

  public ItemCollectionResult(IssueField field, Collection items) {
    this.field = field;
    this.items = items;
  }

  public IssueField getResult() {
    return field;
  }

  public Collection getItems() {
    return items;
  }
}
