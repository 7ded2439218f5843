/*
 * Value of three artifacts (first, second, third), built from a link descriptor, a subtask or
 * parent reference, a stored link item or a directed result. equals and hashCode cover all three,
 * so triples from different inputs can be compared or used as keys.
 */
package app.issue;

class EndpointTriple {
  private final Artifact first;
  private final Artifact second;
  private final Artifact third;

  public EndpointTriple(Artifact source, Artifact target, Artifact type) {
    this.first = source;
    this.second = target;
    this.third = type;
  }

  public static EndpointTriple fromLink(LinkManager provider, LinkDescriptor direction, IssueProvider context, Artifact issue) {
    FieldValue linkedIssue = provider.describer
      .resolve(direction.getIssueId(), direction.getIssueKey(), context);
    FieldValue linkType = provider.linkTree.resolve(direction, context);
    // For an outward link the given issue is first and the linked issue second; otherwise the two
    // swap.
    boolean outward = direction.getDirection() == LinkDirection2.OUTWARD;
    return new EndpointTriple(outward ? issue : linkedIssue, outward ? linkedIssue : issue, linkType);
  }

  public static EndpointTriple fromSubtask(LinkManager provider, NamedCount counter, IssueProvider context, Artifact issue) {
    // The resolved issue becomes second, after the given issue, and the manager's sentinel becomes
    // third.
    FieldValue linkType = provider.describer.resolve(counter.getCount(), counter.getName(), context);
    return new EndpointTriple(issue, linkType, provider.sentinel);
  }

  public static EndpointTriple fromParent(LinkManager provider, String id, int count, IssueProvider context, Artifact issue) {
    // The resolved issue is first, the given issue second, and the sentinel third.
    FieldValue linkType = provider.describer.resolve(count, id, context);
    return new EndpointTriple(linkType, issue, provider.sentinel);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof EndpointTriple)) return false;
    EndpointTriple other = (EndpointTriple) o;
    return FieldUtils.equal(first, other.first)
      && FieldUtils.equal(second, other.second)
      && FieldUtils.equal(third, other.third);
  }

  @Override
  public int hashCode() {
    // XOR is symmetric, so swapping first and second gives the same hash; equals still tells them
    // apart.
    return FieldUtils.hash(first) ^ FieldUtils.hash(second) ^ FieldUtils.hash(third);
  }

  public static EndpointTriple from(LinkManager manager, Artifact issue) {
    return new EndpointTriple(manager.getSourceIssue(issue), manager.getTargetIssue(issue), manager.getLinkType(issue));
  }

  public static EndpointTriple fromResult(Artifact source, Artifact target, LinkDirection direction) {
    Artifact unselectedEnd = (Artifact) direction.selectReversed(source, target);
    Artifact selectedEnd = (Artifact) direction.selectDirected(source, target);
    return new EndpointTriple(unselectedEnd, selectedEnd, direction.getEndpoint());
  }

  public Artifact getFirst() {
    return first;
  }

  public Artifact getSecond() {
    return second;
  }

  public Artifact getThird() {
    return third;
  }
}
