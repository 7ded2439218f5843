/*
 * Immutable value holding a group id, a sort order, a display name and an item list wrapped by
 * Collections15.unmodifiableListCopy. toString returns the name, so the category displays by its
 * name.
 */
package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

public class Category {
  private final int groupId;
  private final int sortOrder;
  private final String name;
  private final List items;

  public Category(int groupId, int sortOrder, String name, List items) {
    this.groupId = groupId;
    this.sortOrder = sortOrder;
    this.name = name;
    this.items = Collections15.unmodifiableListCopy(items);
  }

  public int getSortOrder() {
    return this.sortOrder;
  }

  public String getName() {
    return this.name;
  }

  public List getItems() {
    return this.items;
  }

  public int getGroupId() {
    return this.groupId;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
