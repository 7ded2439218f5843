package app.issue;

import org.almworks.util.detach.DetachComposite;
import org.almworks.util.detach.Lifespan;

/**
 * Where a form or a panel reads the values it shows: the handle of the shown or edited issue,
 * for the time of a lifespan.
 */
public class ValueSource {
  public static final ValueSource EMPTY = new ValueSource(Lifespan.NEVER, new ObservableHandle());

  private final Lifespan lifespan;
  private final ObservableHandle handle;
  private final DetachComposite detaches = new DetachComposite();

  public ValueSource(Lifespan lifespan, ObservableHandle handle) {
    this.lifespan = lifespan;
    this.handle = handle;
    lifespan.add(detaches);
  }

  /**
   * The group that the edited items share is not needed to read their values.
   */
  public ValueSource(Lifespan lifespan, ObservableHandle handle, Object group) {
    this(lifespan, handle);
  }

  public Lifespan getLifespan() {
    return lifespan;
  }

  public ObservableHandle getHandle() {
    return handle;
  }

  /**
   * The value that the handle holds under the key.
   */
  public Object get(Object key) {
    return handle.getValue(key);
  }

  /**
   * The listener is told of each change of the handle's values until the lifespan ends.
   */
  public void addListener(Refreshable listener) {
    handle.addListener(lifespan, listener);
  }

  /**
   * Same as addListener: the refreshable is told of each change of the values.
   */
  public void addRefreshable(Refreshable refreshable) {
    addListener(refreshable);
  }

  /**
   * Detached when the lifespan ends.
   */
  public DetachComposite getDetaches() {
    return detaches;
  }
}
