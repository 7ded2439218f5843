/*
 * Both fields are set once by the constructor and returned as given, so the values list is shared
 * with whoever built it; KEY types a ListRef slot.
 */
package app.issue;

import java.util.List;

import org.almworks.util.TypedKey;

/**
 * A filter's field and the values it lets through.
 */
public class ListRef {
  public static final TypedKey KEY = TypedKey.create("listRef", ListRef.class);

  private final Artifact field;
  private final List values;

  public ListRef(Artifact field, List values) {
    this.field = field;
    this.values = values;
  }

  public Artifact getField() {
    return field;
  }

  public List getValues() {
    return values;
  }
}
