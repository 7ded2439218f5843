package app.issue;

import java.awt.Color;

/**
 * Colors of the panels' labels.
 */
class UiColors {
  /** Counts and hints beside a panel's title. */
  static final Color HINT = Colors.HINT_TEXT;

  private UiColors() {
  }
}
