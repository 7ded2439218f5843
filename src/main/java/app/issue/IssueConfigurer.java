/*
 * Sets the starting attributes of an issue artifact: the default type and state, a fixed source
 * name, and a one-element sources array holding the context's provider artifact.
 */
package app.issue;

class IssueConfigurer implements Consumer {
  final IssueFieldContext context;

  IssueConfigurer(IssueFieldContext context) {
    this.context = context;
  }


  public void accept(ArtifactSink inst) {
    inst.set(IssueAttributes.TYPE, CoreTypes.DEFAULT_TYPE);
    inst.set(IssueAttributes.STATE, CoreTypes.DEFAULT_STATE);
    inst.set(IssueAttributes.SOURCE_NAME, "JIRA");
    Artifact providerArtifact = context.providerId;
    inst.set(IssueAttributes.SOURCES, new Artifact[]{providerArtifact});
  }
}
