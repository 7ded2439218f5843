/*
 * Resolves user keys to artifacts for a user-group field. The unassigned name maps to the owner's
 * unassigned artifact; otherwise a compatible existing version is tried, and failing that the base
 * class creates a binding. The Object-typed overrides cast to String and delegate to the typed
 * methods.
 */
package app.issue;

import org.almworks.util.Log;

class UserKeyResolver extends ArtifactReader {
  final UserGroupField owner;

  UserKeyResolver(UserGroupField owner, Artifact key, FieldBinding field) {
    super(key, field);
    this.owner = owner;
  }

  public String normalizeKey(String key) {
    return key;
  }

  public ArtifactValue findByKey(String key, ContextHolder context) {
    if (UserGroupField.isUnassignedName(key))
      return owner.unassigned.getFieldValue().getArtifactValue();
    ArtifactValue resolved = ArtifactResolver.findCompatibleVersion(context, key, getSource());
    if (resolved != null)
      return resolved;
    // Calls the base createBinding directly, since this class's own override leads back into
    // findByKey.
    ArtifactValue value = super.createBinding(key, context);
    return value;
  }

  public void writeKey(ArtifactSink writer, String key, IssueProvider value) {
    if (UserGroupField.isUnassignedName(key)) {
      assert false : key;
      Log.warn("creating user with id " + key);
    }
    // Stores the key through the owner's id binding, then refreshes the user group of the issue
    // source that the value reports.
    owner.idBinding.setValue(writer, key);
    UserGroupField.refreshFor((IssueSource) value.fetchValue(IssueSource.LOG));
  }

  public boolean canWrite(ArtifactSink writer, String key, IssueProvider value) {
    // Returns false, so applyChanges never reports a write.
    return false;
  }

  @Override
  public ArtifactValue createBinding(Object key, ContextHolder context) {
    return findByKey((String) key, context);
  }

  @Override
  public void initialize(ArtifactSink writer, Object key, IssueProvider value) {
    writeKey(writer, (String) key, value);
  }

  @Override
  public Object getKey(Object key) {
    return normalizeKey((String) key);
  }

  @Override
  public boolean applyChanges(ArtifactSink writer, Object key, IssueProvider value) {
    return canWrite(writer, (String) key, value);
  }
}
