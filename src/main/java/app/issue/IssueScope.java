package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * What a synchronization covers: the connection it is for (a null key stands for every
 * connection), whether it is a full sync, and attributes that change what the sync does.
 */
public class IssueScope {
  private final Object connectionKey;
  private final boolean fullSync;
  private final Map attributes = Collections15.hashMap();

  public IssueScope(Object connectionKey, boolean fullSync) {
    this.connectionKey = connectionKey;
    this.fullSync = fullSync;
  }

  /**
   * An incremental sync of the source's connection.
   */
  public static IssueScope fromSettings(IssueSource source) {
    return new IssueScope(source.getConnection().getKey(), false);
  }

  /**
   * A full sync of the source's connection.
   */
  public static IssueScope of(IssueSource source) {
    return new IssueScope(source.getConnection().getKey(), true);
  }

  public boolean accepts(Object connectionKey) {
    return this.connectionKey == null || this.connectionKey.equals(connectionKey);
  }

  public boolean isFullSync() {
    return fullSync;
  }

  public void setAttribute(Object key, Object value) {
    attributes.put(key, value);
  }

  public Object getAttribute(Object key) {
    return attributes.get(key);
  }
}
