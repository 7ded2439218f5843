package app.issue;

import org.almworks.util.TypedKey;

/**
 * Gives the components of a connection by their key.
 */
public interface AttributeProvider {
  Object getAttribute(TypedKey key);
}
