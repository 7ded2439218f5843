package app.issue;

/**
 * A link of an issue as read from the server: link type id and name, direction, the direction's
 * description, and the linked issue's id and key.
 */
public class LinkDescriptor {
  private final int linkTypeId;
  private final String linkTypeName;
  private final LinkDirection2 direction;
  private final String description;
  private final int issueId;
  private final String issueKey;

  public LinkDescriptor(int linkTypeId, String linkTypeName, LinkDirection2 direction, String description, int issueId,
    String issueKey)
  {
    this.linkTypeId = linkTypeId;
    this.linkTypeName = linkTypeName;
    this.direction = direction;
    this.description = description;
    this.issueId = issueId;
    this.issueKey = issueKey;
  }

  public int getTypeId() {
    return linkTypeId;
  }

  public String getLinkTypeName() {
    return linkTypeName;
  }

  public LinkDirection2 getDirection() {
    return direction;
  }

  public String getName() {
    return description;
  }

  public int getIssueId() {
    return issueId;
  }

  public String getIssueKey() {
    return issueKey;
  }
}
