package app.issue;

import java.util.Collection;
import java.util.Iterator;

/**
 * Editors of the component fields of an issue form.
 */
class ComponentEditors {
  /**
   * The editor of a list of components: its text is their names, separated by commas; null when
   * there are none.
   */
  public static FieldEditorComponent create(final FilterOperator operator) {
    return new FieldEditorComponent() {
      public String getValue(SessionContext context) {
        Object value = operator.getValue(context);
        if (!(value instanceof Collection) || ((Collection) value).isEmpty())
          return null;
        StringBuffer text = new StringBuffer();
        for (Iterator ii = ((Collection) value).iterator(); ii.hasNext();) {
          Object component = ii.next();
          if (text.length() > 0)
            text.append(", ");
          text.append(component instanceof FieldValue2 ? ((FieldValue2) component).getName() : String.valueOf(component));
        }
        return text.toString();
      }

      public String getChange(SessionContext old, SessionContext current) {
        String oldValue = old == null ? null : getValue(old);
        String newValue = getValue(current);
        if (newValue == null)
          return oldValue != null ? "" : null;
        return !newValue.equals(oldValue) ? newValue : null;
      }
    };
  }
}
