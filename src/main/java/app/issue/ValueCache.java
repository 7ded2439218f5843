package app.issue;

/**
 * The values of a connection's fields that the issue view resolves: the connection's users, and
 * the value that an issue item has for a field.
 */
class ValueCache {
  private final IssueFieldContext context;

  public ValueCache(IssueFieldContext context) {
    this.context = context;
  }

  public UserIndex getUserIndex() {
    return new UserIndex(context);
  }

  /**
   * The value that the resolver finds for the issue item; ResolveException when the item is not
   * an issue in the store.
   */
  public FieldValue2 resolve(Artifact issue, ValueResolver resolver) throws ResolveException {
    FieldValue value = issue.getFieldValue();
    if (value == null || value.getArtifactValue() == null)
      throw new ResolveException("no issue " + issue.getId());
    IssueSource source = context.connection instanceof IssueSource ? (IssueSource) context.connection : null;
    return resolver.resolveIssue(new ListedIssue(value.getArtifactValue(), source));
  }
}
