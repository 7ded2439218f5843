package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Locks on items of the workspace, so that two jobs do not change one item at once. A lock is
 * held until it is released or cancelled. Registered under ROLE.
 */
public class LinkService {
  public static final TypedKey ROLE = TypedKey.create("itemLocks", LinkService.class);

  private final Map myLocks = Collections15.hashMap();

  /**
   * Locks the item for the owner. Throws ItemLockedException when another owner holds it
   * exclusively, or when an exclusive lock is asked while another owner holds it.
   */
  public synchronized CancellableTask acquireLock(Object key, TaskContext owner, LockMode mode) throws ItemLockedException {
    List locks = (List) myLocks.get(key);
    if (locks == null) {
      locks = Collections15.arrayList();
      myLocks.put(key, locks);
    }
    for (Iterator ii = locks.iterator(); ii.hasNext();) {
      ItemLock lock = (ItemLock) ii.next();
      if (lock.owner != owner && (mode == LockMode.EXCLUSIVE || lock.mode == LockMode.EXCLUSIVE))
        throw new ItemLockedException(key + " is locked", lock);
    }
    ItemLock lock = new ItemLock(key, owner, mode);
    locks.add(lock);
    return lock;
  }

  /**
   * Locks the issue's item, shared, while its downloaded details and links are written, so that no
   * upload changes it meanwhile. Throws ItemLockedException when another owner holds the item
   * exclusively.
   */
  public CancellableTask loadLinks(Object issue, LoginCheck login, FlushPolicy policy) throws ItemLockedException {
    return acquireLock(issue, new TaskContext(), LockMode.SHARED);
  }

  /**
   * Queues the item for download at its connection, with its details, and holds it with a shared
   * lock until the returned task is released or cancelled. Fails while another owner holds the
   * item exclusively.
   */
  public CancellableTask startDownload(FieldValue item, DownloadOptions options, DownloadMode mode) {
    CancellableTask hold;
    try {
      hold = acquireLock(item, new TaskContext(), LockMode.SHARED);
    } catch (ItemLockedException e) {
      throw new LinkCreationException(e.getMessage());
    }
    WorkspaceService workspace = (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    IssueSource source = workspace == null ? null : IssueSource.fromPrototype(item, workspace);
    if (source != null)
      source.queueDownload(Collections.singleton(item));
    return hold;
  }

  synchronized void unlock(ItemLock lock) {
    List locks = (List) myLocks.get(lock.key);
    if (locks != null && locks.remove(lock) && locks.isEmpty())
      myLocks.remove(lock.key);
  }

  private class ItemLock implements CancellableTask {
    final Object key;
    final TaskContext owner;
    final LockMode mode;

    ItemLock(Object key, TaskContext owner, LockMode mode) {
      this.key = key;
      this.owner = owner;
      this.mode = mode;
    }

    public void cancel() {
      unlock(this);
    }

    public void release() {
      unlock(this);
    }

    public Object getOwner() {
      return owner;
    }
  }
}
