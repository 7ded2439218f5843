/*
 * A versioned item that carries a WorklogKeys target and a relative flag; the id and version go to
 * the base class.
 */
package app.issue;

public class FixedRemainingTime extends BaseVersionedItem {
  private final WorklogKeys target;
  private final boolean relative;

  public FixedRemainingTime(IssueRequestParams params, Long id, WorklogKeys target, boolean relative, long version) {
    super(params, id, version);
    this.target = target;
    this.relative = relative;
  }

  public WorklogKeys getTarget() {
    return target;
  }

  public boolean isRelative() {
    return relative;
  }
}
