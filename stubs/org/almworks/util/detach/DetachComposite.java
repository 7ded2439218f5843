// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util.detach;

import java.util.ArrayList;
import java.util.List;

/**
 * A lifespan that ends when it is detached: it then runs every detach added to it, last added first.
 * A detach added after the end runs at once.
 */
public class DetachComposite extends Detach implements Lifespan {
  private List<Detach> myDetaches = new ArrayList<Detach>();

  public Lifespan add(Detach detach) {
    if (detach == null)
      return this;
    synchronized (this) {
      if (myDetaches != null) {
        myDetaches.add(detach);
        return this;
      }
    }
    detach.detach();
    return this;
  }

  public boolean isEnded() {
    return isDetached();
  }

  protected void doDetach() {
    List<Detach> detaches;
    synchronized (this) {
      detaches = myDetaches;
      myDetaches = null;
    }
    for (int i = detaches.size() - 1; i >= 0; i--)
      detaches.get(i).detach();
  }
}
