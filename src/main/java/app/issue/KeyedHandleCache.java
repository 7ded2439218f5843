/*
 * Keeps one WorkflowTransitionHandler per integer key for a connection. A handler is created on
 * first use from the connection's settings; later calls update its transition instead. Every
 * access to the map is synchronized on the map.
 */
package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

class KeyedHandleCache {
  private final Map cache = Collections15.hashMap();
  private final JiraConnection owner;

  public KeyedHandleCache(JiraConnection ic) {
    owner = ic;
  }


  public WorkflowTransitionHandler getOrCreate(int keyId, ResultRecord dt) {
    WorkflowTransitionHandler keyedHandle;
    synchronized (cache) {
      // A repeat call with the same key returns the same handler, now pointing at the newer
      // record.
      keyedHandle = (WorkflowTransitionHandler) cache.get(keyId);
      if (keyedHandle == null) {
        keyedHandle = new WorkflowTransitionHandler(owner.getSettings(), dt);
        cache.put(keyId, keyedHandle);
      } else {
        keyedHandle.setTransition(dt);
      }
    }
    return keyedHandle;
  }

  public WorkflowTransitionHandler remove(int keyId) {
    synchronized (cache) {
      WorkflowTransitionHandler h = (WorkflowTransitionHandler) cache.remove(Integer.valueOf(keyId));
      return h;
    }
  }

  public JiraConnection getOwner() {
    return owner;
  }

  public boolean isEmpty() {
    synchronized (cache) {
      return cache.isEmpty();
    }
  }
}
