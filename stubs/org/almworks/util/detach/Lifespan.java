// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util.detach;

/**
 * A span of time that ends once; detaches added to it run when it ends.
 */
public interface Lifespan {
  /** Never ends: added detaches are never run. */
  Lifespan FOREVER = new Lifespan() {
    public Lifespan add(Detach detach) {
      return this;
    }

    public boolean isEnded() {
      return false;
    }
  };

  /** Has ended already: added detaches run at once. */
  Lifespan NEVER = new Lifespan() {
    public Lifespan add(Detach detach) {
      if (detach != null)
        detach.detach();
      return this;
    }

    public boolean isEnded() {
      return true;
    }
  };

  Lifespan add(Detach detach);

  boolean isEnded();
}
