package app.issue;

import java.util.Set;

/**
 * The issue restriction in force for a connection's search: the keys of the projects that the
 * connection's settings choose, read when the reference is made.
 */
public class ProjectReference implements IssueFilter {
  private final Set projectKeys;

  ProjectReference(Set projectKeys) {
    this.projectKeys = projectKeys;
  }

  public static ProjectReference create(ComponentContainer container) {
    JiraConnection connection = (JiraConnection) container.get(JiraContext.CONTEXT_KEY);
    return new ProjectReference(connection.getMonitoredKeys());
  }

  public String toString() {
    return "projects " + projectKeys;
  }
}
