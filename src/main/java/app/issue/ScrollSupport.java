package app.issue;

import javax.swing.JScrollPane;

/**
 * Scrolling behaviour of the detail panes.
 */
class ScrollSupport {
  private ScrollSupport() {
  }

  /**
   * Scrolls by one line of text per step, with scroll bars shown only when needed.
   */
  static void install(JScrollPane pane) {
    ComponentUtils.setupScrolling(pane);
  }
}
