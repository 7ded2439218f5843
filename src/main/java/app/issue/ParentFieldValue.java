/*
 * Cascade that resolves to the issue named by another cascade's id, looked up through the provider
 * with the given defaults. It gives null when there is no parent cascade or when the parent's id
 * is -1.
 */
package app.issue;

final class ParentFieldValue extends Cascade {
  final Cascade parent;

  ParentFieldValue(int priority, String label, Artifact field, Integer limitMin, Integer limitMax, Cascade parent) {
    super(priority, label, field, limitMin, limitMax);
    this.parent = parent;
  }

  @Override
  public Artifact resolve(IssueProvider provider, IssueValueProvider defaultValues) {
    if (this.parent == null)
      return null;
    int parentId = this.parent.getId();
    if (parentId == -1)
      return null;
    return provider.findIssue(Integer.valueOf(parentId), defaultValues, this.parent);
  }
}
