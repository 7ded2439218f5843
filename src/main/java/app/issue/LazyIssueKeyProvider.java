/*
 * Pairs the issue source's core context, or FieldSets.EMPTY when the owner has none for the key,
 * with the stored text, looking the source up on each create call.
 */
package app.issue;

class LazyIssueKeyProvider implements ClientFactory {
  final ArtifactValue key;
  final String text;
  final IconicIssueType owner;

  LazyIssueKeyProvider(IconicIssueType owner, ArtifactValue key, String text) {
    this.owner = owner;
    this.key = key;
    this.text = text;
  }

  public ComponentPair create() {
    IssueSource issueDescriptor = owner.getIconFor(key);
    return ComponentPair.of(issueDescriptor == null ? FieldSets.EMPTY : issueDescriptor.getCoreContext(), text);
  }
}
