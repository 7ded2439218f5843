package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import javax.swing.text.Document;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.detach.DetachComposite;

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
  /**
   * The data that the dialog gives to the actions of its buttons, by role.
   */
  private final Map sources = Collections15.hashMap();
  /**
   * Ends when the dialog closes.
   */
  private final DetachComposite life = new DetachComposite();
  private JComponent initialFocus;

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

  /**
   * The dialog's own settings, kept under its id.
   */
  public LinkSource getContext() {
    if (config == null)
      prepare();
    return config;
  }

  /**
   * The provider's data goes to the actions of the dialog's buttons.
   */
  public void addDataProvider(DataProvider provider) {
    for (Iterator ii = provider.getKeys().iterator(); ii.hasNext();) {
      TypedKey key = (TypedKey) ii.next();
      sources.put(key, provider.getItems(key));
    }
  }

  /**
   * The component that has the focus when the dialog opens.
   */
  public void setInitialFocus(JComponent component) {
    initialFocus = component;
  }

  public void setOkValue(Object value) {
    buttons.add(new Object[] {value, "OK", null, Boolean.FALSE});
  }

  /**
   * The button is enabled while the action's update allows it, and runs the action before it
   * closes the dialog.
   */
  public void addButton(Object value, BaseIssueAction action) {
    Object name = action.getDefaultPresentation().get(ActionTextKey.NAME);
    buttons.add(new Object[] {value, name == null ? "OK" : name.toString(), action, Boolean.FALSE});
  }

  /**
   * As addButton, and the button is the default one that Enter presses.
   */
  public void setOkAction(Object value, BaseIssueAction action) {
    addButton(value, action);
    ((Object[]) buttons.get(buttons.size() - 1))[3] = Boolean.TRUE;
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
   * A dialog that is not modal leaves the other windows usable while it is open, and show returns
   * at once.
   */
  public void setModal(boolean modal) {
    modality = modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS;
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
    open(title, panel, null);
    return result;
  }

  /**
   * Shows the dialog; when it closes, the callback gets the value of the button that closed it, or
   * the cancel value.
   */
  public void show(String title, JComponent panel, ComponentVisitor callback) {
    open(title, panel, callback);
  }

  private void open(String title, JComponent panel, final ComponentVisitor callback) {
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
      JButton created = createButton((String) button[1], button[0], (BaseIssueAction) button[2]);
      buttonRow.add(created);
      if (Boolean.TRUE.equals(button[3]))
        dialog.getRootPane().setDefaultButton(created);
    }
    buttonRow.add(createButton("Cancel", cancelValue, null));
    south.add(buttonRow);
    content.add(south, BorderLayout.SOUTH);
    dialog.setContentPane(content);
    dialog.pack();
    dialog.setLocationRelativeTo(window);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        if (initialFocus != null)
          initialFocus.requestFocusInWindow();
      }

      public void windowClosed(WindowEvent e) {
        life.detach();
        if (callback != null)
          callback.accept(result);
      }
    });
    dialog.setVisible(true);
  }

  private JButton createButton(String name, final Object value, final BaseIssueAction action) {
    final JButton button = new JButton(name);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (action != null)
          action.perform(new ActionContext(button, id, sources));
        result = value;
        dialog.dispose();
      }
    });
    if (action != null)
      updateButton(button, action);
    return button;
  }

  /**
   * Enables the button as the action's update allows, and again on each change of a source that
   * the update watched: a text document or a value model.
   */
  private void updateButton(final JButton button, final BaseIssueAction action) {
    PresentationContext context = enable(button, action);
    Refreshable update = new Refreshable() {
      public void refresh() {
        enable(button, action);
      }
    };
    for (Iterator ii = context.getWatched().iterator(); ii.hasNext();) {
      Object source = ii.next();
      if (source instanceof Document)
        life.add(ComponentUtils.listenDocument((Document) source, update));
      else if (source instanceof ValueModel)
        ((ValueModel) source).addChangeListener(life, update);
    }
  }

  private PresentationContext enable(JButton button, BaseIssueAction action) {
    PresentationContext context = new PresentationContext(button, id, sources, action.getDefaultPresentation());
    action.update(context);
    button.setEnabled(context.getPresentationProperty(ActionTextKey.VALIDATION) != ValidationResult.DISABLED);
    return context;
  }

  public void toFront() {
    if (dialog != null)
      dialog.toFront();
  }
}
