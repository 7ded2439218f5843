package app.issue;

import org.almworks.util.TypedKey;

/**
 * A view that shows items while they load: it is told when an item starts and stops loading, has
 * a label, and keeps the loaders' attributes.
 */
public interface LoadingView {
  void startLoading(FieldValue item);

  void stopLoading(FieldValue item);

  Object getAttribute(TypedKey key);

  /**
   * Returns the value the key had before.
   */
  Object setAttribute(TypedKey key, Object value);

  void setLabel(String label);
}
