package app.issue;

import org.almworks.util.TypedKey;

/**
 * A filter on a reference field: the items whose field refers to the given item, such as a user.
 */
public class FieldRef implements FilterResult {
  public static final TypedKey KEY = TypedKey.create("fieldRef", FieldRef.class);

  private final Artifact field;
  private final Artifact value;

  public FieldRef(Artifact field, Artifact value) {
    this.field = field;
    this.value = value;
  }

  public Artifact getField() {
    return field;
  }

  public Artifact getValue() {
    return value;
  }
}
