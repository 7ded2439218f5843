/*
 * Declares the typed keys for the value types of stored attributes; each key pairs a type name
 * with the Java class of its values.
 */
package app.issue;

import java.util.Date;

import org.almworks.util.TypedKey;

/**
 * The value types of stored attributes; each key carries the Java class of its values.
 */
public class ValueTypes {
  public static final TypedKey STRING = TypedKey.create("string", String.class);
  public static final TypedKey TEXT = TypedKey.create("text", String.class);
  public static final TypedKey INTEGER = TypedKey.create("integer", Integer.class);
  public static final TypedKey BOOLEAN = TypedKey.create("boolean", Boolean.class);
  public static final TypedKey DATE = TypedKey.create("date", Date.class);
  public static final TypedKey DECIMAL = TypedKey.create("decimal", java.math.BigDecimal.class);
  public static final TypedKey BYTES = TypedKey.create("bytes", byte[].class);
  /**
   * REFERENCE holds one Artifact, while REFERENCES below holds an array of them.
   */
  public static final TypedKey REFERENCE = TypedKey.create("reference", Artifact.class);
  public static final TypedKey REFERENCES = TypedKey.create("references", Artifact[].class);
}
