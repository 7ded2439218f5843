package app.issue;

import java.util.Iterator;

import org.almworks.util.TypedKey;

/**
 * The search context of a connection: it reads the server's keys of the values that a search
 * names.
 */
class ConnectionSearchContext extends SearchContext {
  /**
   * Every view of the connection reads its values' keys the same way, through this context.
   */
  ConnectionSearchContext getKeyResolver(ConnectionView view) {
    return this;
  }

  /**
   * The entry of the values whose key has the name of the given one, or null.
   */
  Object getValue(ValueKey key, FieldValues values) {
    for (Iterator ii = values.keys().iterator(); ii.hasNext();) {
      TypedKey entry = (TypedKey) ii.next();
      if (entry.getName().equals(key.toString()))
        return values.get(entry);
    }
    return null;
  }
}
