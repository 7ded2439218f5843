package app.issue;

class IssueConfigurer implements Consumer {
  final IssueFieldContext context;

  IssueConfigurer(IssueFieldContext context) {
    this.context = context;
  }


  /**
   * Sets default type and state, and a single source artifact taken from the context.
   */
  public void configure(ArtifactSink inst) {
    inst.setValue(IssueAttributes.TYPE, ItemConstants.DEFAULT_TYPE);
    inst.setValue(IssueAttributes.STATE, ItemConstants.DEFAULT_STATE);
    inst.setValue(IssueAttributes.SOURCE_NAME, "JIRA");
    Artifact providerArtifact = context.providerId;
    inst.setValue(IssueAttributes.SOURCES, new Artifact[]{providerArtifact});
  }
}
