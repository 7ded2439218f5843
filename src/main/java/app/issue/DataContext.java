package app.issue;

import org.almworks.util.TypedKey;

/**
 * Where a part of the program finds the data it works on, by key.
 */
public interface DataContext {
  Object getValue(TypedKey key);
}
