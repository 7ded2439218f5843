package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * Controls for the options of a dialog, kept in the dialog's settings, and the binding of a
 * field's options to a group of option buttons.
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

  /**
   * The model offers the options that the filter accepts, and with allowNone a null option first;
   * when the issue selection has chosen values, only the options among them. The offer follows the
   * options while the lifespan lasts.
   */
  public static void bind(Lifespan life, final OptionModel model, final IssueSelection selection,
    final FieldListModel options, final boolean allowNone, final AbstractFilter filter)
  {
    Refreshable update = new Refreshable() {
      public void refresh() {
        List offered = filter.filter(options.getValues());
        Collection chosen = selection == null ? null : selection.getSelectedValues();
        if (chosen != null && !chosen.isEmpty())
          offered.retainAll(chosen);
        if (allowNone)
          offered.add(0, null);
        model.setOptions(offered);
      }
    };
    update.refresh();
    options.addChangeListener(life, update);
  }

  /**
   * Accepts every option but the hidden one; the option that the model has picked is always
   * accepted.
   */
  public static AbstractFilter createFilter(final Object hidden, final OptionModel model) {
    return new AbstractFilter() {
      public boolean accepts(Object option) {
        return Util.equals(option, model.getSelectedItem()) || !Util.equals(option, hidden);
      }
    };
  }
}
