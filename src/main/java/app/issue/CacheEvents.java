package app.issue;

/**
 * Events of a cache of values, fired to its listeners. CLEAR: the cached values are gone.
 */
public final class CacheEvents {
  public static final CacheEvents CLEAR = new CacheEvents("clear");

  private final String name;

  private CacheEvents(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
