package jira;

import app.issue.*;

/**
 * The model of an editor of one field of the edited issues: the context it works in, whose
 * display is the selector that shows the value chosen for the field.
 */
class IssueEditorModel {
  final EditorContext context;

  IssueEditorModel(CommentTextArea selector) {
    this.context = new EditorContext(selector);
  }

  static class EditorContext {
    private final Display display;

    EditorContext(CommentTextArea selector) {
      this.display = new Display(selector);
    }

    public Display getDisplay() {
      return display;
    }
  }

  static class Display {
    private final CommentTextArea selector;

    Display(CommentTextArea selector) {
      this.selector = selector;
    }

    /**
     * The value chosen in the selector; null when none is chosen or it is not an item's value.
     */
    public ColumnValue getSelectedValue() {
      Object value = selector.getModel().getSelectedItem();
      return value instanceof ColumnValue ? (ColumnValue) value : null;
    }
  }
}
