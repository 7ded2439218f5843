/*
 * Versioned item that adds a name, fixed at construction, to its base's parent id and version.
 */
package app.issue;

public class NamedVersion extends BaseVersionedItem {
  private String name;

  public NamedVersion(IssueRequestParams issueParams, Long parentId, String name, long version) {
    super(issueParams, parentId, version);
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
