package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Follows one field of edited issues: when a form is made for it, when its value is loaded for
 * editing and when the edit is saved.
 */
public interface FieldListener {
  void onCreate(IssueFields2 fields, SessionContext session, FilterOperator operator);

  void save(EditContext change, FilterOperator operator);

  Object load(Lifespan lifespan, ObservableHandle handle, FilterOperator operator, Class type);
}
