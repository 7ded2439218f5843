/*
 * Renders a field through the display renderer its handler supplies, and gives null when the
 * handler returns none. hasValue ignores the collection passed in and is true only when
 * JiraFieldTypes does not treat the field's label as sortable.
 */
package app.issue;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Collection;

class FieldRenderer implements Renderer {
  final ConfiguredField field;

  FieldRenderer(ConfiguredField field) {
    this.field = field;
  }

  public boolean hasValue(Collection collection) {
    return !JiraFieldTypes.isSortable(this.field.label);
  }

  @Override
  public Pair render(SessionContext session, FilterOperator operator, NumberFormat format, DateFormat format1, boolean p) {
    Renderer renderer = this.field.handler.getDisplayValue(this.field);
    return renderer == null ? null : renderer.render(session, operator, format, format1, p);
  }
}
