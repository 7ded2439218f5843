package app.issue;

import java.math.BigDecimal;

import org.almworks.util.TypedKey;

/**
 * A number that a filter selects on: EXACT the value itself, BELOW the lower end of the values let
 * through, ABOVE the upper end.
 */
public class SelectionRef {
  public static final TypedKey EXACT = TypedKey.create("exact", SelectionRef.class);
  public static final TypedKey BELOW = TypedKey.create("below", SelectionRef.class);
  public static final TypedKey ABOVE = TypedKey.create("above", SelectionRef.class);

  private final Artifact field;
  private final BigDecimal value;

  public SelectionRef(Artifact field, BigDecimal value) {
    this.field = field;
    this.value = value;
  }

  public Artifact getField() {
    return field;
  }

  public BigDecimal getValue() {
    return value;
  }
}
