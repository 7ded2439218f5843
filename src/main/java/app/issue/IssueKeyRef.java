package app.issue;

import java.util.Map;

/**
 * A single artifact serves as both key and value in every sink and map this class writes to.
 */
public class IssueKeyRef {
  private final Artifact keybox;

  public IssueKeyRef(Artifact key) {
    keybox = key;
  }

  /**
   * The key is created in db under the key space's name, from attributes parsed out of group as a
   * list.
   */
  public static IssueKeyRef create(KeyDatabase db, KeySpace ep, String group) {
    Map attributes = FieldBuilder.parse(group, Separators.LIST);
    ArtifactKey key = db.createKey(ep.getName(), FieldBuilder.build(attributes));
    return new IssueKeyRef(key);
  }

  public KeyCommand lookup(CommandFactory metafactory) {
    return metafactory.create(keybox, keybox, true);
  }

  public void applyKeys(ArtifactSink sink) {
    sink.set(keybox, keybox);
  }

  public void applyKey(ArtifactSink sink) {
    sink.add(keybox);
  }

  /**
   * True only when values hold a non-null Artifact for this key.
   */
  public boolean hasKey(ArtifactValue values) {
    return values.get(keybox, Artifact.class) != null;
  }

  public void storeKey(Map engine) {
    engine.put(keybox, keybox);
  }
}
