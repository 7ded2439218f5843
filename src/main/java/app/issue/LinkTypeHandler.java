/*
 * Value provider for a link field whose value is a triple: source issue, target issue and an
 * optional link type. It writes the triple into a link artifact through the owner's issue model
 * maps and reads it back with EndpointTriple.from. It also searches the store for an existing link
 * matching a triple. The interface methods at the end cast their Object argument to EndpointTriple
 * and delegate to the typed methods.
 */
package app.issue;

class LinkTypeHandler implements IssueValueProvider {
  final IssueLinkField owner;

  LinkTypeHandler(IssueLinkField owner) {
    this.owner = owner;
  }


  public EndpointTriple identity(EndpointTriple triple) {
    return triple;
  }


  /**
   * Source and target are always overwritten, but the link type is written only when present, so a
   * null third element leaves the writer's current link type untouched.
   */
  public void writeEndpoints(ArtifactSink writer, EndpointTriple triple,
    IssueProvider artifactLookup) {
    owner.issueModel.sourceMap.setValue(writer, triple.getFirst());
    owner.issueModel.targetMap.setValue(writer, triple.getSecond());
    Artifact linkType = triple.getThird();
    if(linkType != null) {
      owner.issueModel.linkTypeMap.setValue(writer, linkType);
    }
  }


  @Override
  public Artifact getSource() {
    return owner.issueModel.getRoot();
  }


  @Override
  public EndpointTriple readValue(ArtifactValue artifactReader) {
    return EndpointTriple.from(owner.issueModel, artifactReader);
  }


  /**
   * Looks first for a link whose source and target equal the triple's endpoints, within a query
   * limited to this field's root source and, if given, the link type. Failing that, it matches by
   * one endpoint plus describeIssue of the other, in both directions.
   */
  public ArtifactValue resolveEndpoints(EndpointTriple triple, ContextHolder ctx) {
    Factory factory = (Factory) ctx.get(Factory.ROLE);
    Query jiraAdapter = factory.getQuery().filter(factory.getCommandFactory().equalTo(IssueAttributes.SOURCE, getSource(), true));
    Artifact linkType = triple.getThird();
    if(linkType != null) {
      jiraAdapter = jiraAdapter.filter(factory.getCommandFactory().equalTo(owner.issueModel.linkTypeMap.getKey2(), linkType, true));
    }
    Notifier notifier = jiraAdapter;
    CommandFactory expressions = factory.getCommandFactory();
    Expression baseExpression =
      expressions.and(expressions.equalTo(owner.issueModel.sourceMap.getKey2(), triple.getFirst(), false),
        expressions.equalTo(owner.issueModel.targetMap.getKey2(), triple.getSecond(), false));
    ArtifactValue existing = (ArtifactValue) notifier.findOne(baseExpression);
    if(existing != null) {
      return existing;
    }
    // base links constraints are not found; trying to find by queries
    Expression primaryQuery = buildCondition(expressions, triple, true);
    Expression reverseQuery = buildCondition(expressions, triple, false);
    Expression query;
    // Example: for a triple with no target, the forward condition lacks a description and the
    // reverse one lacks a primary, so null is returned without a second query. The or is used only
    // when both directions exist.
    if(primaryQuery == null && reverseQuery == null) {
      return null;
    } else if(primaryQuery == null) {
      query = reverseQuery;
    } else if(reverseQuery == null) {
      query = primaryQuery;
    } else {
      query = expressions.or(primaryQuery, reverseQuery);
    }
    return (ArtifactValue) notifier.findOne(query);
  }


  private Expression buildCondition(CommandFactory expressions, EndpointTriple triple, boolean forward) {
    Artifact primary = forward ? triple.getFirst() : triple.getSecond();
    Artifact secondary = forward ? triple.getSecond() : triple.getFirst();
    // The opposite endpoint is matched through the name attribute holding its describeIssue text,
    // not by identity, and a null description disables this direction.
    String ruleID = secondary == null ? null : owner.issueModel.describeIssue(secondary);
    if(primary == null || ruleID == null) {
      return null;
    }
    return expressions.and(
      expressions.equalTo(owner.issueModel.sourceMap.getKey2(), primary, false),
      expressions.equalTo(owner.issueModel.nameMap.getKey2(), ruleID, false)
    );
  }


  /**
   * Expects the writer to already hold a source or target and the triple to have both endpoints;
   * this is checked only with assertions enabled. The name is cleared before source and target are
   * overwritten, the link type is left as it is, and the result is always true.
   */
  public boolean setEndpoints(ArtifactSink writer, EndpointTriple triple,
    IssueProvider artifactLookup) {
    assert owner.issueModel.getSourceIssue(writer) != null || owner.issueModel.getTargetIssue(writer) != null;
    assert triple.getFirst() != null && triple.getSecond() != null;
    owner.issueModel.nameMap.unset(writer);
    owner.issueModel.sourceMap.setValue(writer, triple.getFirst());
    owner.issueModel.targetMap.setValue(writer, triple.getSecond());
    return true;
  }


  /**
   * These entry points cast the Object value to EndpointTriple, so any other type fails with
   * ClassCastException.
   */
  @Override
  public void writeValue(ArtifactSink writer, Object value,
    IssueProvider artifactLookup) {
    writeEndpoints(writer, (EndpointTriple) value, artifactLookup);
  }


  @Override
  public Object normalizeObject(Object snapshot) {
    // Normalization returns the same triple unchanged.
    return identity((EndpointTriple) snapshot);
  }


  @Override
  public ArtifactValue createBinding(Object value, ContextHolder ctx) {
    return resolveEndpoints((EndpointTriple) value, ctx);
  }


  @Override
  public boolean storeFieldsObject(ArtifactSink writer, Object value,
    IssueProvider artifactLookup) {
    return setEndpoints(writer, (EndpointTriple) value, artifactLookup);
  }
}
