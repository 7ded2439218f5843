package app.issue;

/**
 * An issue type as the store keeps it for an issue: its name and description.
 */
public class IssueType {
  private final String name;
  private final String description;

  public IssueType(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }
}
