/*
 * Represents an issue link as a column value. Its label joins the two direction names with a
 * slash, and its sort key and description come from the link number. Each non-null name gets its
 * own LinkDirection, and getDirection picks one of them by the reversed flag.
 */
package app.issue;

public class ArtifactLink extends ColumnValue {
  public static final FieldSetSource FACTORY = new StringValueConverter();

  private final LinkDirection primaryLink;
  private final LinkDirection secondaryLink;
  private final int number;
  final FieldValue artifact;

  private ArtifactLink(FieldValue key, String aname, String bname, int selId, FieldValue targetArtifact) {
    // For example, names "duplicates" and null with number 7 give the label "duplicates/null",
    // sort key 7 and description "7".
    super(key, aname + "/" + bname, SortKey.of((long) selId), String.valueOf(selId), null);
    artifact = targetArtifact;
    assert aname != null || bname != null;
    // Only create calls this constructor, and create rejects the case where both names are null,
    // so at least one direction exists. The other may be null, and getDirection then returns null
    // for it.
    this.primaryLink = aname != null ? new LinkDirection(this, aname, false) : null;
    this.secondaryLink = bname != null ? new LinkDirection(this, bname, true) : null;
    this.number = selId;
  }

  /**
   * Returns null rather than throwing when the source is missing or neither direction name is
   * given.
   */
  public static ArtifactLink create(FieldValue source, String primaryRecord, String secondaryRecord, int estNumber, FieldValue target) {
    if (source == null)
      return null;
    if (primaryRecord == null && secondaryRecord == null)
      return null;
    return new ArtifactLink(source, primaryRecord, secondaryRecord, estNumber, target);
  }

  public static ValueWriter createFilter(String issueArtifactName) {
    return new DefaultTextWriter(issueArtifactName);
  }

  public LinkDirection getPrimaryLink() {
    return primaryLink;
  }

  public LinkDirection getSecondaryLink() {
    return secondaryLink;
  }

  public int getNumber() {
    return number;
  }

  public LinkDirection getDirection(boolean reversed) {
    return reversed ? secondaryLink : primaryLink;
  }
}
