/*
 * Stores again into the ArtifactCache each FieldValue in the set that the cache already holds,
 * casting it to Artifact for the check. An interrupt while storing is rethrown as
 * RuntimeInterruptedException.
 */
package app.issue;

import java.util.Iterator;
import java.util.Set;

import org.almworks.util.RuntimeInterruptedException;

class StoreRemover extends AbstractRemover {
  final ArtifactCache store;

  StoreRemover(ArtifactCache store) {
    this.store = store;
  }

  public void apply(IssueSession tnsx, Set set, Callback cb) {
    for (Iterator i = set.iterator(); i.hasNext();) {
      FieldValue link = (FieldValue) i.next();
      if (store.isCached((Artifact) link)) {
        try {
          store.store(link);
        } catch (InterruptedException e) {
          throw new RuntimeInterruptedException(e);
        }
      }
    }
  }
}
