package app.issue;

import org.almworks.util.TypedKey;

/**
 * A typed key that reads its value from an ArtifactValue and compares two values.
 */
public abstract class ValueFieldKey extends TypedKey {
  protected ValueFieldKey(String klass) {
    super(klass, null, null);
  }

  public abstract Object readValue(ArtifactValue value);

  public abstract boolean valuesEqual(Object object, Object o);
}
