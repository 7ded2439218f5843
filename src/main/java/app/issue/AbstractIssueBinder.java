/*
 * Binds one issue to one field binding so that a string value can be read from an issue, or turned
 * back into a value for that issue. createBinding and searchWith build the value inside a new
 * context from the holder, after the issue has been added to it. Writes go to storeFieldsObject in
 * the implementing class.
 */
package app.issue;

abstract class AbstractIssueBinder implements IssueValueProvider {
  private final FieldBinding issueFinder;
  private final Artifact issue;

  protected AbstractIssueBinder(Artifact issue, FieldBinding issueFinder) {
    this.issue = issue;
    this.issueFinder = issueFinder;
  }

  /**
   * Creates a context, registers the bound issue with it, and builds a value from a single field
   * entry made from the binding's key and the expression.
   */
  public ArtifactValue searchWith(String expession, ContextHolder contextHolder) {
    CustomFieldState customFieldState = contextHolder.createContext();
    customFieldState.addIssue(issue, true);
    return customFieldState.getBuilder()
      .add(customFieldState.getFieldFactory().createValue(issueFinder.getKey2(), expession, false))
      .build();
  }

  @Override
  public void writeValue(ArtifactSink change, Object value, IssueProvider source) {
    // Delegates to storeFieldsObject, supplied by the implementing class.
    storeFieldsObject(change, value, source);
  }

  @Override
  public Artifact getSource() {
    return issue;
  }

  @Override
  public String readValue(ArtifactValue issue) {
    // The binding's value for the given issue is cast to String, so a non-string value throws
    // ClassCastException.
    return (String) issueFinder.get(issue);
  }

  @Override
  public ArtifactValue createBinding(Object value, ContextHolder context) {
    return searchWith((String) value, context);
  }
}
