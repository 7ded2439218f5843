package app.issue;

import javax.swing.JComboBox;

/**
 * A combo box for an address or a name: typed text or one of the offered items.
 */
public class UrlComboBox extends JComboBox {
  /**
   * The drop-down list shows at most this many rows without scrolling.
   */
  public void setRowLimit(int rows) {
    setMaximumRowCount(rows);
  }
}
