package app.issue;

import javax.swing.JComboBox;

/**
 * A combo box for an address or a name: typed text or one of the offered items.
 */
public class UrlComboBox extends JComboBox {
}
