/*
 * Wraps one reference-typed attribute artifact and uses it as both key and value. Sink writes and
 * map stores put the artifact under itself, lookup builds an equality expression on it, and hasKey
 * tests whether a value set holds an Artifact under it.
 */
package app.issue;

import java.util.Map;

public class IssueKeyRef {
  private final Artifact keybox;

  public IssueKeyRef(Artifact key) {
    keybox = key;
  }

  /**
   * The key is created in db under the key space's path, as a reference attribute named group.
   */
  public static IssueKeyRef create(ArtifactStore db, NameNode ep, String group) {
    Map attributes = FieldBuilder.createAttributeMap(group, ValueTypes.REFERENCE);
    Artifact key = db.getOrCreate(ep.getPath(), FieldBuilder.toTypedKeys(attributes));
    return new IssueKeyRef(key);
  }

  public Expression lookup(CommandFactory metafactory) {
    return metafactory.equalTo(keybox, keybox, true);
  }

  public void applyKeys(ArtifactSink sink) {
    sink.set(keybox, keybox);
  }

  public void applyKey(ArtifactSink sink) {
    sink.set(keybox, keybox);
  }

  public boolean hasKey(ArtifactValue values) {
    return values.get(keybox, Artifact.class) != null;
  }

  public void storeKey(Map engine) {
    engine.put(keybox, keybox);
  }
}
