package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.almworks.util.Collections15;

/**
 * A dialog that shows a panel with buttons and gives back the value of the button that closed it,
 * or the cancel value when it was closed otherwise.
 */
public class OptionDialog {
  private final String id;
  private final List buttons = Collections15.arrayList();
  private final List options = Collections15.arrayList();
  private Component owner;
  private Object cancelValue;
  private Dialog.ModalityType modality = Dialog.ModalityType.DOCUMENT_MODAL;
  private JDialog dialog;
  private Object result;
  private LinkSource config;

  public OptionDialog(String id) {
    this.id = id;
  }

  /**
   * A dialog over the component that the action is run from.
   */
  public static OptionDialog create(ActionContext context, String id) {
    OptionDialog dialog = new OptionDialog(id);
    dialog.owner = context.getComponent();
    return dialog;
  }

  /**
   * Opens the dialog's own settings, kept under its id; getConfig gives them after this.
   */
  public void prepare() {
    config = LinkSource.DEFAULT.getSubset(id);
  }

  public LinkSource getConfig() {
    return config;
  }

  public void setOkValue(Object value) {
    buttons.add(new Object[] {value, "OK"});
  }

  public void addButton(Object value, BaseIssueAction action) {
    Object name = action.getDefaultPresentation().get(ActionTextKey.NAME);
    buttons.add(new Object[] {value, name == null ? "OK" : name.toString()});
  }

  public void setCancelValue(Object value) {
    cancelValue = value;
  }

  /**
   * The dialog blocks every other window of the program while it is open, not only its owner.
   */
  public void setModal() {
    modality = Dialog.ModalityType.APPLICATION_MODAL;
  }

  /**
   * A component shown under the panel, such as a check box of options.
   */
  public void addOption(JComponent option) {
    options.add(option);
  }

  /**
   * Shows the dialog and waits until it is closed.
   */
  public Object showDialog(String title, JComponent panel) {
    Window window = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
    dialog = new JDialog(window, title, modality);
    dialog.setName(id);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    result = cancelValue;
    JPanel content = new JPanel(new BorderLayout(0, 8));
    content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    content.add(panel, BorderLayout.CENTER);
    JPanel south = new JPanel();
    south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
    for (Iterator ii = options.iterator(); ii.hasNext();)
      south.add((JComponent) ii.next());
    JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Iterator ii = buttons.iterator(); ii.hasNext();) {
      Object[] button = (Object[]) ii.next();
      buttonRow.add(createButton((String) button[1], button[0]));
    }
    buttonRow.add(createButton("Cancel", cancelValue));
    south.add(buttonRow);
    content.add(south, BorderLayout.SOUTH);
    dialog.setContentPane(content);
    dialog.pack();
    dialog.setLocationRelativeTo(window);
    dialog.setVisible(true);
    return result;
  }

  private JButton createButton(String name, final Object value) {
    JButton button = new JButton(name);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        result = value;
        dialog.dispose();
      }
    });
    return button;
  }

  public void toFront() {
    if (dialog != null)
      dialog.toFront();
  }
}
