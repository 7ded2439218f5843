package app.issue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows a value as a link to a target, such as a URL.
 */
class LinkRenderer {
  /**
   * The value's text in the link color, underlined when asked, with the target as its tooltip.
   */
  public static EditorRenderer create(final Object target, final boolean underlined) {
    return new EditorRenderer() {
      public JComponent getComponent(Object value) {
        JLabel label = new JLabel(value == null ? "" : String.valueOf(value));
        label.setForeground(Color.BLUE);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        if (underlined)
          label.setFont(label.getFont().deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
        if (target != null)
          label.setToolTipText(String.valueOf(target));
        return label;
      }
    };
  }
}
