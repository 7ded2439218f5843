/*
 * A typed key whose subclasses read their value from an ArtifactValue and decide when two values
 * are equal.
 */
package app.issue;

import org.almworks.util.TypedKey;

public abstract class ValueFieldKey<T> extends TypedKey {
  protected ValueFieldKey(String klass) {
    super(klass, null, null);
  }

  public abstract Object readValue(ArtifactValue value);

  public abstract boolean valuesEqual(T object, T o);
}
