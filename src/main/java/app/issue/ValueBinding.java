/*
 * Pairs an id accessor with a text accessor and reads either value from a given artifact. readId
 * and readName use loadValueOrFail, while describe uses loadValue. resolve looks up a field value
 * through an IssueProvider, using the RevisionCache built in the constructor and a key that pairs
 * the owner issue with the string id.
 */
package app.issue;

public class ValueBinding {
  public final FieldBinding idAccessor;
  public final FieldBinding textAccessor;
  final Artifact issueRef;
  private final RevisionCache fieldAccess;

  public ValueBinding(FieldBinding idAccessor, FieldBinding textAccessor, Artifact issueRef) {
    this.idAccessor = idAccessor;
    this.textAccessor = textAccessor;
    this.issueRef = issueRef;
    // Built once from the id accessor and reused by every resolve call.
    this.fieldAccess = new RevisionCache(this, (Artifact)issueRef, idAccessor);
  }

  public Artifact getIssueRef() {
    return issueRef;
  }

  public Integer readId(Artifact issueRef) {
    return (Integer)idAccessor.loadValueOrFail(issueRef);
  }

  public String readName(Artifact issueRef) {
    return (String)textAccessor.loadValueOrFail(issueRef);
  }

  public String describe(Artifact issueRef) {
    return (String)textAccessor.loadValue(issueRef);
  }

  public FieldValue resolve(int ownerIssue, String jiraId, IssueProvider issues) {
    return issues.findIssue(ownerIssue, this.fieldAccess, ComponentPair.of(ownerIssue, jiraId));
  }

  public FieldBinding getIdAccessor() {
    return idAccessor;
  }

  public FieldBinding getTextAccessor() {
    return textAccessor;
  }

  protected void init() {
  }

  protected void configure(ArtifactSink sink) {
    sink.set(IssueAttributes.markerKey, Integer.valueOf(1));
  }
}
