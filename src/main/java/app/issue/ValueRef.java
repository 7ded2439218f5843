package app.issue;

import org.almworks.util.TypedKey;

/**
 * A reference to the value of one field: the field, and the value it holds or is given. Kept in
 * filters and records under KEY.
 */
public interface ValueRef {
  TypedKey KEY = TypedKey.create("valueRef", ValueRef.class);

  Artifact getField();

  Object getValue();

  void set(Object value);
}
