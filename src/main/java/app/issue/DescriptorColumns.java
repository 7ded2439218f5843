package app.issue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The columns of field descriptors: the content of each descriptor, and the session context that
 * each connection's values are read in.
 */
class DescriptorColumns {
  final Map<LinkedFieldDescriptor, FieldContent> contents = Collections15.hashMap();
  final Map<Connection, SessionContext> contexts = Collections15.hashMap();

  /**
   * The context that all the connections share; null when one has none or they differ.
   */
  static SessionContext findContext(DescriptorColumns owner, List connections) {
    SessionContext found = null;
    for (Iterator ii = connections.iterator(); ii.hasNext();) {
      SessionContext context = owner.contexts.get(ii.next());
      if (context == null || (found != null && found != context))
        return null;
      found = context;
    }
    return found;
  }
}
