/*
 * Contract for an issue editor view: text getters, state flags, message display, enabling,
 * clearing and refresh.
 */
package app.issue;

public interface IssueEditorView {
  String getTitle();

  String getSummary();

  String getDescription();

  void setEnabled(boolean enabled);

  void refresh();

  void showMessage(boolean error, String title, String longText);

  void clear();

  boolean isEditable();

  boolean isVisible();

  boolean isDirty();

  String getValue();

  void setVisible(boolean visible);
}
