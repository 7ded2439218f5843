/*
 * Immutable holder of four typed keys, ranked primary through quaternary and set once in the
 * constructor.
 */
package app.issue;

import org.almworks.util.TypedKey;

public class KeyGroup {
  public final TypedKey primaryKey;
  public final TypedKey secondaryKey;
  public final TypedKey tertiaryKey;
  public final TypedKey quaternaryKey;

  public KeyGroup(TypedKey primaryKey, TypedKey secondaryKey, TypedKey tertiaryKey, TypedKey quaternaryKey) {
    this.primaryKey = primaryKey;
    this.secondaryKey = secondaryKey;
    this.tertiaryKey = tertiaryKey;
    this.quaternaryKey = quaternaryKey;
  }
}
