package app.issue;

import org.almworks.util.TypedKey;

/**
 * Works out one value of an issue from a version of it; the value is kept under the key.
 */
public abstract class KeyedResolver {
  private final TypedKey key;

  protected KeyedResolver(TypedKey key) {
    this.key = key;
  }

  public TypedKey getKey() {
    return key;
  }

  public abstract FieldState resolve(ArtifactValue artifact);
}
