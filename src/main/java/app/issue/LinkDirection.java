/*
 * One direction, inward or outward, of a link type, with a display name. The select methods choose
 * between two values by that flag, and reverse asks the link type for the opposite direction.
 */
package app.issue;

public class LinkDirection {
  private final String name;
  private final boolean outward;
  final ArtifactLink linkType;

  public LinkDirection(ArtifactLink outerType, String name, boolean outward) {
    this.linkType = outerType;
    this.name = name;
    this.outward = outward;
  }

  public String getName() {
    return name;
  }

  public ArtifactLink getLinkType() {
    return linkType;
  }

  /**
   * Swaps its arguments before calling selectDirected, so it returns forward when outward.
   * selectDirected returns forward when inward, and selectOutwardValue works the same way as
   * selectDirected.
   */
  public Object selectReversed(Object forward, Object backward) {
    return selectDirected(backward, forward);
  }

  public Object selectDirected(Object forward, Object backward) {
    return outward ? backward : forward;
  }

  public Object selectOutwardValue(Object a, Object b) {
    return outward ? b : a;
  }

  public FieldValue getEndpoint() {
    return getLinkType().getFieldValue();
  }

  public LinkDirection reverse() {
    return getLinkType().getDirection(!outward);
  }

  @Override
  public String toString() {
    return name + " (" + getLinkType() + ":" + (outward ? "outward)" : "inward)");
  }

  public FieldValue getIssueType() {
    return linkType.artifact;
  }
}
