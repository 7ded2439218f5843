/*
 * Base for model items that carry a parent id and a version number; both are fixed at construction
 * and exposed only through getters.
 */
package app.issue;

public abstract class BaseVersionedItem extends ModelHolder {
  /**
   * These Long constants for parent ids are null and -1 respectively.
   */
  public static final Long NULL_ID = null;
  public static final Long INVALID_ID = -1L;

  private Long parentId;
  private long version;

  protected BaseVersionedItem(IssueRequestParams issueParams, Long parentId, long version) {
    super(issueParams);
    this.parentId = parentId;
    this.version = version;
  }

  public Long getParentId() {
    return parentId;
  }

  public long getVersion() {
    return version;
  }
}
