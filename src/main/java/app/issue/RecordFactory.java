/*
 * Builds ArtifactLink values for link artifacts from the registry's two direction names and the
 * link id.
 */
package app.issue;

class RecordFactory implements FieldType3 {
  private static final boolean assertionsOff = !LinkTypeRegistry.class.desiredAssertionStatus();
  final LinkTypeRegistry controller;

  RecordFactory(LinkTypeRegistry owner) {
    controller = owner;
  }

  public ArtifactLink createRecord(FieldValue linkValue, RenderContext context) {
    ArtifactValue artifactValue = linkValue.getArtifactValue();
    String group = controller.getNameOf(artifactValue, false);
    String relnum = controller.getNameOf(artifactValue, true);
    int linkId = controller.getIdOf(artifactValue);
    FieldValue arrValue;
    // For link id -100 the target is left null. Any other id reads the target from the context
    // attribute, and a missing target throws when assertions are enabled for LinkTypeRegistry.
    if (linkId == -100) {
      arrValue = null;
    } else {
      arrValue = (FieldValue) artifactValue.get(IssueAttributes.CONTEXT);
      if (!assertionsOff && arrValue == null)
        throw new AssertionError(linkId);
    }
    ArtifactLink item = ArtifactLink.create(linkValue, group, relnum, linkId, arrValue);
    // When both names are null, create returns null, and this throws MissingLinkException with a
    // "group:relnum:id" description.
    if (item == null)
      throw new MissingLinkException(group + ":" + relnum + ":" + linkId, linkValue);
    return item;
  }

  @Override
  public ColumnValue createValue(FieldValue key, RenderContext targetArtifact) {
    return createRecord(key, targetArtifact);
  }
}
