/*
 * Reads a user id from the handler's primary field and binds it to a user artifact. An unassigned
 * name maps to the owner's unassigned artifact. Otherwise a compatible existing version from the
 * container is used, and failing that a new binding from the superclass. Writing sets the owner's
 * id binding and copies the field value; the overrides cast their arguments and delegate to the
 * typed methods.
 */
package app.issue;

import org.almworks.util.Log;

class UserFieldBinding extends ArtifactReader {
  final FieldHandler2 handler;

  public UserFieldBinding(FieldHandler2 handler) {
    super(handler.owner.getSourceArtifact(), handler.owner.idBinding);
    this.handler = handler;
  }

  public String readValue(IssueBuilder builder) {
    // The assert requires an id, but with assertions off a null id is returned, and writeValue
    // then skips the write.
    String userId = (String) builder.get(handler.primaryField);
    assert userId != null : handler.primaryField;
    return userId;
  }

  public ArtifactValue resolveItem(String userId, ContextHolder container) {
    if (UserGroupField.isUnassignedName(userId))
      return handler.owner.unassigned.getFieldValue().getArtifactValue();
    ArtifactValue rc = ArtifactResolver.findCompatibleVersion(container, userId, getSource());
    if (rc != null)
      return rc;
    return super.createBinding(userId, container);
  }

  public void writeValue(ArtifactSink sink, IssueBuilder builder, IssueProvider issueProvider) {
    String userId = readValue(builder);
    if (userId != null) {
      // An unassigned name here trips the assert and is logged, but is still written when
      // assertions are off.
      if (UserGroupField.isUnassignedName(userId)) {
        assert false : builder;
        Log.warn("updating user none: " + builder);
      }
      handler.owner.idBinding.setValue(sink, userId);
      handler.copyFieldValue(builder, sink);
    }
  }

  /**
   * Only copies the field value, without setting the id binding, and returns what copyFieldValue
   * returns.
   */
  public boolean saveAndTrack(ArtifactSink sink, IssueBuilder builder, IssueProvider provider) {
    return handler.copyFieldValue(builder, sink);
  }

  @Override
  public ArtifactValue createBinding(Object value, ContextHolder container) {
    return resolveItem((String) value, container);
  }

  @Override
  public void initialize(ArtifactSink sink, Object builder, IssueProvider issueProvider) {
    writeValue(sink, (IssueBuilder) builder, issueProvider);
  }

  @Override
  public Object getKey(Object builder) {
    return readValue((IssueBuilder) builder);
  }

  @Override
  public boolean applyChanges(ArtifactSink sink, Object builder, IssueProvider provider) {
    return saveAndTrack(sink, (IssueBuilder) builder, provider);
  }
}
