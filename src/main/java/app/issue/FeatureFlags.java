package app.issue;

/**
 * What a connection may do now: enabled while it is ready for work, closed once it has stopped.
 */
public final class FeatureFlags {
  private final boolean enabled;
  private final boolean closed;

  public FeatureFlags(boolean enabled, boolean closed) {
    this.enabled = enabled;
    this.closed = closed;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isClosed() {
    return closed;
  }
}
