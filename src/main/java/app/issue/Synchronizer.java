package app.issue;

import org.almworks.util.TypedKey;

/**
 * Synchronizes a connection's issues with its server; registered in the connection's container
 * under ROLE.
 */
public interface Synchronizer {
  TypedKey ROLE = TypedKey.create("synchronizer", Synchronizer.class);

  void sync(IssueScope scope);
}
