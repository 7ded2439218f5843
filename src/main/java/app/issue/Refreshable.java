package app.issue;

/**
 * Told that something it shows or depends on has changed, so it brings itself up to date.
 */
public interface Refreshable {
  void refresh();
}
