/*
 * Reads and writes one field's value in a RequestModel, whether the field is stored as a single
 * value or as a list.
 */
package app.issue;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

class IssueFieldAccessor implements FieldValueAccessor {
  final FieldContext field;
  final boolean multiValued;

  IssueFieldAccessor(FieldContext field, boolean multiValued) {
    this.field = field;
    this.multiValued = multiValued;
  }

  @Override
  public FieldValue2 getValue(RequestModel source) {
    Object value = source.get(field.getBinding());
    FieldValue2 single = null;
    if (multiValued) {
      List<FieldValue2> multiple = (List<FieldValue2>) value;
      // A list counts as one value only if it has exactly one element; an empty, null or longer
      // list falls back to the field context's default.
      if (multiple != null && multiple.size() == 1) {
        single = multiple.get(0);
      }
    } else {
      single = (FieldValue2) value;
    }
    FieldValue2 def;
    if (single == null)
      def = field.getFieldContext();
    else
      def = single;
    return def;
  }

  @Override
  public void setValue(RequestModel consumer, FieldValue2 value) {
    if (multiValued) {
      // In list mode a null value is written as an empty list, and any other value as a
      // one-element list.
      if (value == null) {
        consumer.set(field.getBinding(), Collections15.<FieldValue2>emptyList());
      } else {
        consumer.set(field.getBinding(), Collections.singletonList((FieldValue2) value));
      }
    } else {
      consumer.set(field.getBinding(), value);
    }
    // Listeners are notified after every set, even when the value is unchanged.
    field.changeNotifier.fireChanged();
  }
}
