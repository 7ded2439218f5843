/*
 * Marker pairing an issue field with a collection of items; getItems returns a read-only view, so
 * later changes to the stored collection show through it.
 */
package jira;

import app.issue.*;

import java.util.Collection;
import java.util.Collections;

public class FieldItemsMarker extends BaseMarker {
  private final IssueField result;
  private final Collection items;

  public FieldItemsMarker(IssueField result, Collection items) {
    this.result = result;
    this.items = items;
  }

  public IssueField getResult() {
    return result;
  }

  public Collection getItems() {
    return Collections.unmodifiableCollection(items);
  }
}
