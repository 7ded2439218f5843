package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Handles keyed by id. Every access to the map synchronizes on the map itself.
 */
class KeyedHandleCache {
  private final Map cache = Collections15.hashMap();
  private final ServerConnection owner;

  public KeyedHandleCache(ServerConnection ic) {
    owner = ic;
  }


  /**
   * Reuses an existing handle and passes it the new data, so one key never gets a second handle.
   */
  public KeyedHandle getOrCreate(int keyId, HandleData dt) {
    KeyedHandle keyedHandle;
    synchronized (cache) {
      keyedHandle = (KeyedHandle) cache.get(keyId);
      if (keyedHandle == null) {
        keyedHandle = new KeyedHandle(owner, dt);
        cache.put(keyId, keyedHandle);
      } else {
        keyedHandle.setTransition(dt);
      }
    }
    return keyedHandle;
  }

  public KeyedHandle remove(int keyId) {
    synchronized (cache) {
      KeyedHandle h = (KeyedHandle) cache.remove(Integer.valueOf(keyId));
      return h;
    }
  }

  public ServerConnection getOwner() {
    return owner;
  }

  public boolean isEmpty() {
    synchronized (cache) {
      return cache.isEmpty();
    }
  }
}
