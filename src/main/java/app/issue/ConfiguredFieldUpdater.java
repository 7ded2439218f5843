package app.issue;

/**
 * Creates a field that a manager does not have yet, or updates the one it has.
 */
interface ConfiguredFieldUpdater {
  /**
   * The field to keep under the id; existing is null when there is none yet.
   */
  ConfiguredField createOrUpdate(ConfiguredField existing);
}
