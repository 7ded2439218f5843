package app.issue;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A date that may be left unset: a check box tells whether there is a date, and a spinner picks
 * it.
 */
public class DateToggle extends JPanel {
  private final JCheckBox set = new JCheckBox();
  private final JSpinner spinner = new JSpinner(new SpinnerDateModel());
  private final ReadableProperty valueHolder = new ReadableProperty() {
    public Object getValue() {
      return set.isSelected() ? spinner.getValue() : null;
    }
  };

  public DateToggle() {
    super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    setOpaque(false);
    spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
    add(set);
    add(spinner);
    set.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        spinner.setEnabled(isEnabled() && set.isSelected());
      }
    });
    setDate(null);
  }

  /**
   * A null date clears the check box.
   */
  public void setDate(Date date) {
    set.setSelected(date != null);
    spinner.setValue(date != null ? date : new Date());
    spinner.setEnabled(isEnabled() && date != null);
  }

  /**
   * The chosen date, or null when none is set.
   */
  public ReadableProperty getValueHolder() {
    return valueHolder;
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    set.setEnabled(enabled);
    spinner.setEnabled(enabled && set.isSelected());
  }
}
