package app.issue;

/**
 * One field of an edit form as a text: its value in a session, and the change between two
 * sessions, null when there is none.
 */
public interface FieldEditorComponent {
  String getValue(SessionContext context);

  String getChange(SessionContext old, SessionContext current);
}
