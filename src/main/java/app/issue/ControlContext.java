package app.issue;

/**
 * The context of a custom field's editor shown in the details form: the form lays its rows out
 * again itself when the issue's values change (FormRowLayouter), so the editor has nothing more
 * to refresh.
 */
class ControlContext implements Refreshable {
  public void refresh() {
  }
}
