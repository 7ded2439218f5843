package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Runs a loader on a background thread and keeps the last value that it loaded; null until the
 * first load ends.
 */
class BackgroundLoader {
  private final LinkTypesLoader loader;
  private final String name;
  private volatile Object value;

  BackgroundLoader(LinkTypesLoader loader, String name) {
    this.loader = loader;
    this.name = name;
  }

  /**
   * A load whose lifespan has ended by the time it runs does nothing.
   */
  public void load(final Lifespan life, final Artifact key, final Object param) {
    BackgroundExecutor.forOwner(this).execute(new Runnable() {
      public void run() {
        if (!life.isEnded())
          value = loader.load(key, param);
      }
    });
  }

  public Object getValue() {
    return value;
  }

  public String toString() {
    return name;
  }
}
