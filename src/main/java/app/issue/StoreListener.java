/*
 * Keeps an ArtifactCache in step with store events. A changed value that the cache already holds
 * is stored again, and a removed link that it holds is marked deleted. Results and change notices
 * raise the cache's wcn. Every handler returns true, and an interrupt while storing is rethrown as
 * RuntimeInterruptedException.
 */
package app.issue;

import org.almworks.util.RuntimeInterruptedException;

class StoreListener extends AbstractStoreListener {
  final ArtifactCache store;

  StoreListener(ArtifactCache store) {
    this.store = store;
  }

  public boolean onChanged(FieldValue link, ArtifactValue oldValue, ArtifactValue newValue) {
    if (store.isCached(newValue)) {
      try {
        store.store(newValue);
      } catch (InterruptedException e) {
        throw new RuntimeInterruptedException(e);
      }
    }
    return true;
  }

  public boolean onRemoved(FieldValue link, ArtifactValue oldValue, ArtifactValue newValue) {
    if (store.isCached((Artifact) link)) {
      store.markDeleted(link);
    }
    return true;
  }

  public boolean onResult(Wcn result) {
    ArtifactCache.raiseWcn(store.wcn, result);
    return true;
  }

  public boolean onChange(ChangeInfo change) {
    ArtifactCache.raiseWcn(store.wcn, change.getChange());
    return true;
  }
}
