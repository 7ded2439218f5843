package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Controls for the options of a dialog, kept in the dialog's settings.
 */
public class OptionControls {
  private static final String REFRESH_KEY = "refreshResults";

  /**
   * A check box for the link options: it starts from the saved choice, or from the options when
   * nothing was saved, and writes every change to both.
   */
  public static JComponent create(final LinkSource settings, final LinkOptions options) {
    final JCheckBox box = new JCheckBox("Refresh query results after linking");
    box.setSelected(settings.getFlag(REFRESH_KEY, options.isSet()));
    options.setSet(box.isSelected());
    box.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        options.setSet(box.isSelected());
        settings.setFlag(REFRESH_KEY, box.isSelected());
      }
    });
    return box;
  }
}
