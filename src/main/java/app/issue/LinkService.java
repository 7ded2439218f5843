package app.issue;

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
   * Locks the item for the owner. Throws OperationException2 when another owner holds it
   * exclusively, or when an exclusive lock is asked while another owner holds it.
   */
  public synchronized CancellableTask acquireLock(Object key, TaskContext owner, LockMode mode) throws OperationException2 {
    List locks = (List) myLocks.get(key);
    if (locks == null) {
      locks = Collections15.arrayList();
      myLocks.put(key, locks);
    }
    for (Iterator ii = locks.iterator(); ii.hasNext();) {
      ItemLock lock = (ItemLock) ii.next();
      if (lock.owner != owner && (mode == LockMode.EXCLUSIVE || lock.mode == LockMode.EXCLUSIVE))
        throw new OperationException2(key + " is locked", lock);
    }
    ItemLock lock = new ItemLock(key, owner, mode);
    locks.add(lock);
    return lock;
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
