package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Moves one field's value between issue fields and a form constraint, and makes an editable value
 * for the constraint.
 */
public interface FieldValueHandler {
  void setValue(IssueFields2 fields, SessionContext context, FilterOperator constraint);

  void clearValue(FieldModel fields, FilterOperator constraint);

  Object createValue(Lifespan life, ObservableHandle modelKey, FilterOperator constraint, Class valueClass);
}
