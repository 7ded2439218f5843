/*
 * Abstract callbacks over untyped elements. Subclasses supply an element's key, display name,
 * description, children and parent, and whether it is editable or deletable. They also define how
 * links and new items are created from a key.
 */
package app.issue;

import java.util.List;

public abstract class ValueAccessor {
  public abstract String getKey(Object element);

  public abstract String createLink(Object key, String url, String text);

  public abstract Object createItem(Object key, String excerpt, String displayName, String description);

  public abstract List getChildren(Object parent);

  public abstract boolean isEditable(Object element);

  public abstract Object getParent2(Object element);

  public abstract boolean isDeletable(Object element);

  public abstract String getDisplayName(Object element);

  public abstract String getDescription(Object element);
}
