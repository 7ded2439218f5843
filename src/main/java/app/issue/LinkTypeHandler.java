package app.issue;

class LinkTypeHandler implements IssueValueProvider {
  final IssueLinkField owner;

  LinkTypeHandler(IssueLinkField owner) {
    this.owner = owner;
  }


  public EndpointTriple identity(EndpointTriple triple) {
    return triple;
  }


  public void writeEndpoints(ArtifactSink writer, EndpointTriple triple,
    ArtifactLookup artifactLookup) {
    owner.attrs.fromAttr.write(writer, triple.getFrom());
    owner.attrs.toAttr.write(writer, triple.getTo());
    Artifact linkType = triple.getLinkType();
    // The link type is optional and is written only when present.
    if(linkType != null) {
      owner.attrs.typeAttr.write(writer, linkType);
    }
  }


  @Override
  public Artifact getSource() {
    return owner.attrs.getRootArtifact();
  }


  @Override
  public EndpointTriple readValue(ArtifactRef artifactReader) {
    return EndpointTriple.read(owner.attrs, artifactReader);
  }


  /**
   * Looks first for a link with exactly these from and to endpoints. Failing that, it tries
   * rule-based queries in both directions, and returns null when neither direction can be built.
   */
  public ArtifactRef resolveEndpoints(EndpointTriple triple, ContextHolder ctx) {
    JiraIssues jiraAdapter = ctx.getConnection().getIssues(getSource(), true);
    Artifact linkType = triple.getLinkType();
    if(linkType != null) {
      // The link type is bound before any lookup runs.
      owner.attrs.typeAttr.bind(jiraAdapter, linkType);
    }
    Notifier notifier = jiraAdapter.getNotifier();
    CommandFactory expressions = jiraAdapter.getCommandFactory();
    Expression baseExpression =
      expressions.and(expressions.equalTo(owner.attrs.fromAttr.attribute(), triple.getFrom(), false),
        expressions.equalTo(owner.attrs.toAttr.attribute(), triple.getTo(), false));
    ArtifactRef existing = notifier.findOne(baseExpression);
    if(existing != null) {
      return existing;
    }
    // base links constraints are not found; trying to find by queries
    Expression primaryQuery = buildCondition(expressions, triple, true);
    Expression reverseQuery = buildCondition(expressions, triple, false);
    Expression query;
    if(primaryQuery == null && reverseQuery == null) {
      return null;
    } else if(primaryQuery == null) {
      query = reverseQuery;
    } else if(reverseQuery == null) {
      query = primaryQuery;
    } else {
      query = expressions.or(primaryQuery, reverseQuery);
    }
    return notifier.findOne(query);
  }


  private Expression buildCondition(CommandFactory expressions, EndpointTriple triple, boolean forward) {
    Artifact primary = forward ? triple.getFrom() : triple.getTo();
    Artifact secondary = forward ? triple.getTo() : triple.getFrom();
    // A direction applies only when its primary is set and its secondary has a rule id.
    String ruleID = secondary == null ? null : owner.attrs.rules.ruleIdOf(secondary);
    if(primary == null || ruleID == null) {
      return null;
    }
    // Both directions match fromAttr against their primary, so the reverse query looks for links
    // starting at the to end.
    return expressions.and(
      expressions.equalTo(owner.attrs.fromAttr.attribute(), primary, false),
      expressions.equalTo(owner.attrs.ruleAttr.attribute(), ruleID, false)
    );
  }


  public boolean setEndpoints(ArtifactSink writer, EndpointTriple triple,
    ArtifactLookup artifactLookup) {
    // The writer must already hold an endpoint, and the triple must have both ends set.
    assert owner.attrs.readFrom(writer) != null || owner.attrs.readTo(writer) != null;
    assert triple.getFrom() != null && triple.getTo() != null;
    // The rule attribute is cleared before the endpoints are rewritten. Unlike writeEndpoints, no
    // link type is written. Always returns true.
    owner.attrs.ruleAttr.clear(writer);
    owner.attrs.fromAttr.write(writer, triple.getFrom());
    owner.attrs.toAttr.write(writer, triple.getTo());
    return true;
  }


  @Override
  public void writeValue(ArtifactSink writer, Object value,
    ArtifactLookup artifactLookup) {
    writeEndpoints(writer, (EndpointTriple) value, artifactLookup);
  }


  @Override
  public Object copyValue(Object snapshot) {
    // identity returns its argument, so the "copy" is the same triple instance.
    return identity((EndpointTriple) snapshot);
  }


  @Override
  public ArtifactRef resolve(Object value, ContextHolder ctx) {
    return resolveEndpoints((EndpointTriple) value, ctx);
  }


  @Override
  public boolean updateValue(ArtifactSink writer, Object value,
    ArtifactLookup artifactLookup) {
    return setEndpoints(writer, (EndpointTriple) value, artifactLookup);
  }
}
