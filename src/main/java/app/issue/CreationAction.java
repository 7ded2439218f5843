package app.issue;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.almworks.util.Util;

/**
 * One creation of a sub-task: the parent's request and the key of the new record's form. Equal
 * creations share their sync delegate (Caches). It is also the header of the new record's form:
 * its view takes the summary, the sub-task type of the parent's project and the description,
 * and saveParams hands them to the form's session.
 */
class CreationAction implements ViewCallback {
  private static final String TYPE_SETTING = "subtaskType";

  private final CreationValidator handler;
  private final CreateRequest request;
  private final LinkKey key;
  private final LinkSource settings;
  private final JTextField summary = new JTextField(40);
  private final JComboBox type = new JComboBox();
  private final JTextArea description = new JTextArea(8, 40);

  CreationAction(CreationValidator handler, CreateRequest request, LinkKey key, LinkSource settings) {
    this.handler = handler;
    this.request = request;
    this.key = key;
    this.settings = settings;
  }

  /**
   * The delegate that saves the new record as a sub-task of the request's issue.
   */
  JiraSyncDelegate createDelegate() {
    return new JiraSyncDelegate(request, this);
  }

  private IssueSource getSource() {
    return (IssueSource) request.getConnection();
  }

  /**
   * The sub-task types that the parent's project offers, as the handler checks them.
   */
  List getSubtaskTypes() {
    IssueFieldContext context = getSource().getFieldContext();
    IssueTree tree = new IssueTree();
    FieldValue2 project = (FieldValue2) request.getValue(context.getLinkContext().sourceField);
    if (project != null)
      tree.add(context.fieldBindings.projectField.getKey(), project.getId(), true);
    return SelectableItem.FACTORY.filter(context.getTypeBinding().collect(IssueQueries.createQuery(tree, getSource())));
  }

  public ViewFactory3 getCapabilities() {
    String chosen = settings.getString(TYPE_SETTING, null);
    type.removeAllItems();
    for (Iterator ii = getSubtaskTypes().iterator(); ii.hasNext();) {
      FieldValue2 value = (FieldValue2) ii.next();
      type.addItem(value);
      if (Util.equals(chosen, value.getId()))
        type.setSelectedItem(value);
    }
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(ComponentUtils.BORDER);
    addRow(panel, 0, "Parent:", new JLabel(Util.NN(getSource().getSummary(request.getItem().getFieldValue().getArtifactValue()))));
    addRow(panel, 1, "Sub-task type:", type);
    addRow(panel, 2, "Summary:", summary);
    addRow(panel, 3, "Description:", new JScrollPane(description));
    return new ViewFactory3() {
      public JComponent getView() {
        return panel;
      }

      public void dispose() {
        panel.removeAll();
      }
    };
  }

  private static void addRow(JPanel panel, int row, String label, JComponent editor) {
    Insets insets = new Insets(2, 2, 2, 2);
    panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
      GridBagConstraints.NONE, insets, 0, 0));
    panel.add(editor, new GridBagConstraints(1, row, 1, 1, 1, row == 3 ? 1 : 0, GridBagConstraints.NORTHWEST,
      GridBagConstraints.BOTH, insets, 0, 0));
  }

  /**
   * Presets the session with the type chosen last and hands it on.
   */
  public void store(IntParams ctx) {
    SessionContext session = ctx.getSession();
    IssueFieldSet fields = getSource().getFieldContext().getFieldSet();
    if (type.getSelectedItem() != null)
      fields.type.setValue(session, type.getSelectedItem());
    ctx.getChain().proceed(session);
  }

  /**
   * Hands the form's values to the session and keeps the chosen type for the next creation.
   */
  public void saveParams(SessionContext ctx) {
    IssueFieldSet fields = getSource().getFieldContext().getFieldSet();
    FieldValue2 chosen = (FieldValue2) type.getSelectedItem();
    fields.type.setValue(ctx, chosen);
    fields.summary.setValue(ctx, summary.getText().trim());
    fields.description.setValue(ctx, description.getText());
    if (chosen != null)
      settings.setString(TYPE_SETTING, chosen.getId());
  }

  /**
   * The form follows no events of its own.
   */
  public void saveUpdate(Event e) {
  }

  public boolean equals(Object o) {
    if (!(o instanceof CreationAction))
      return false;
    CreationAction other = (CreationAction) o;
    return handler == other.handler && key == other.key && request.getItem().getId() == other.request.getItem().getId();
  }

  public int hashCode() {
    return System.identityHashCode(key) * 31 + (int) request.getItem().getId();
  }
}
