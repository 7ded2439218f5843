package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Editors that are checked against the same field, the group key, and count as one entry of the
 * form: the group's text is the texts of its editors, one a line.
 */
class EditorGroup implements FieldEditorComponent {
  private final FilterOperator groupKey;
  private final List editors = Collections15.arrayList();

  EditorGroup(FilterOperator groupKey) {
    this.groupKey = groupKey;
  }

  public EditorGroup add(FieldEditorComponent editor) {
    editors.add(editor);
    return this;
  }

  /**
   * Null when no editor of the group has a text.
   */
  public String getValue(SessionContext context) {
    StringBuffer text = null;
    for (Iterator ii = editors.iterator(); ii.hasNext();) {
      String value = ((FieldEditorComponent) ii.next()).getValue(context);
      if (value == null)
        continue;
      if (text == null)
        text = new StringBuffer(value);
      else
        text.append('\n').append(value);
    }
    return text == null ? null : text.toString();
  }

  public String getChange(SessionContext old, SessionContext current) {
    String oldValue = old == null ? null : getValue(old);
    String newValue = getValue(current);
    return newValue != null && !newValue.equals(oldValue) ? newValue : null;
  }

  public String toString() {
    return "group(" + groupKey + ')' + editors;
  }
}
