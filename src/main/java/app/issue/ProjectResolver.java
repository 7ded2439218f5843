package app.issue;

/**
 * Tells the project that a value of a project's field, such as a component or a version, belongs
 * to.
 */
public interface ProjectResolver {
  /**
   * The project's item, or null when the value belongs to none.
   */
  Artifact getProject(ColumnValue value);
}
