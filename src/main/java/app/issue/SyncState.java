package app.issue;

/**
 * What the last synchronization of a connection reached: the time of the newest issue it saw,
 * the number of issues, and the server's key at that time. The initial state has none of these;
 * the next synchronization after it is a full one.
 */
public class SyncState {
  private static final String LAST_SYNC_KEY = "lastSync";
  private static final String COUNT_KEY = "count";
  private static final String SERVER_KEY = "serverKey";

  private final long lastSync;
  private final int projectCount;
  private final String serverKey;

  public SyncState(long lastSync, int projectCount, String serverKey) {
    this.lastSync = lastSync;
    this.projectCount = projectCount;
    this.serverKey = serverKey;
  }

  public static SyncState initial() {
    return new SyncState(0L, 0, null);
  }

  /**
   * The stored state, or the initial one when nothing is stored.
   */
  public static SyncState load(Storage storage) {
    long lastSync = Persistence.readLong(storage, LAST_SYNC_KEY, 0L);
    if (lastSync <= 0L)
      return initial();
    return new SyncState(lastSync, Persistence.readInt(storage, COUNT_KEY, 0),
      Persistence.readString(storage, SERVER_KEY, null));
  }

  public static void save(SyncState state, Storage storage) {
    Persistence.writeLong(storage, LAST_SYNC_KEY, state.lastSync);
    Persistence.writeInt(storage, COUNT_KEY, state.projectCount);
    Persistence.writeString(storage, SERVER_KEY, state.serverKey);
  }

  /**
   * True before the first synchronization.
   */
  public boolean isEmpty() {
    return lastSync <= 0L;
  }

  /**
   * True while no synchronization has reached the server: the connection has no metadata yet to
   * upload or create issues with.
   */
  public boolean isSuspended() {
    return isEmpty();
  }

  /**
   * A state may follow this one unless it goes back in time.
   */
  public boolean isValidSuccessor(SyncState next) {
    return next != null && (next.isEmpty() || next.lastSync >= lastSync);
  }

  public long getLastSync() {
    return lastSync;
  }

  public int getProjectCount() {
    return projectCount;
  }

  public String getServerKey() {
    return serverKey;
  }

  public String toString() {
    return "SyncState[" + lastSync + ", " + projectCount + ", " + serverKey + "]";
  }
}
