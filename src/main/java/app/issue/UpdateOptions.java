package app.issue;

/**
 * Options of an update of an issue's links: whether the issue is selected once the update is
 * committed.
 */
class UpdateOptions {
  private final boolean enabled;

  UpdateOptions(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
