/*
 * Column value that also carries an artifact, with the id passed twice to the parent. equalsItem
 * requires the exact same class, inherited equality and equal artifacts compared with Util.equals,
 * so a plain ColumnValue never equals a ValueAttribute.
 */
package app.issue;

import org.almworks.util.Util;


public class ValueAttribute extends ColumnValue {
  final Artifact value;

  public ValueAttribute(FieldValue anyAttribute, String id, Artifact value, SortKey sortingField) {
      super(anyAttribute, id, sortingField, id, null);
    this.value = value;
  }

  @Override
  public boolean equalsItem(ColumnValue secondValue) {
    if (this == secondValue) return true;
    if (secondValue == null || getClass() != secondValue.getClass()) return false;
    if (!super.equalsItem(secondValue)) return false;

    ValueAttribute value1 = (ValueAttribute) secondValue;

    if (!Util.equals(value, value1.value)) return false;

    return true;
  }

  public Artifact getValue() {
    return value;
  }
}
