package app.issue;

import org.almworks.util.TypedKey;

/**
 * Where a value is shown: the item of the model it is shown for, and the services kept for it.
 */
public interface RenderEnvironment {
  ModelItem getItem();

  Object get(TypedKey key);
}
