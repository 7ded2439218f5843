package app.issue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.almworks.util.detach.Lifespan;

/**
 * Builds the editor of one person: the person's name in a text field, and beside it a label with
 * the model's text when no person is set. The person is kept in a value model; a typed name stands
 * for the person of that id or name, whom the upload looks up.
 */
public class UserEditorBuilder {
  private final JTextField text = new JTextField(15);
  private final JLabel label = new JLabel();
  private final ValueModel value = ValueModel.create();
  private FieldModel model;
  private EditorMode mode = EditorMode.DEFAULT;

  public void setModel(FieldModel model) {
    this.model = model;
  }

  public void setStyle(RenderStyle style) {
    setStyles(style, style);
  }

  /**
   * The label's style and the name's style.
   */
  public void setStyles(RenderStyle labelStyle, RenderStyle valueStyle) {
    label.setFont(label.getFont().deriveFont(labelStyle.getFontStyle()));
    text.setFont(text.getFont().deriveFont(valueStyle.getFontStyle()));
    if (valueStyle.getColor() != null)
      text.setForeground(valueStyle.getColor());
  }

  /**
   * In the default mode a typed name is taken when it is entered or the field is left.
   */
  public void setMode(EditorMode mode) {
    this.mode = mode;
  }

  public JComponent createComponent() {
    JPanel panel = new JPanel(new BorderLayout(3, 0));
    panel.add(text, BorderLayout.CENTER);
    panel.add(label, BorderLayout.EAST);
    text.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        value.setValue(UserListEditor.toPerson(text.getText()));
      }
    });
    text.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        if (mode == EditorMode.DEFAULT)
          value.setValue(UserListEditor.toPerson(text.getText()));
      }
    });
    return panel;
  }

  /**
   * The editor starts with the collector's value and sets it to each person picked; the text
   * field takes the field's id as its name.
   */
  public void bind(String fieldId, final EditableValue collector) {
    text.setName(fieldId);
    value.setValue(collector.getValue());
    show();
    value.addChangeListener(Lifespan.FOREVER, new Refreshable() {
      public void refresh() {
        collector.setValue(value.getValue());
        show();
      }
    });
  }

  public JTextField getEditorComponent() {
    return text;
  }

  public ValueModel getValueModel() {
    return value;
  }

  private void show() {
    Object person = value.getValue();
    text.setText(person instanceof FieldValue2 ? ((FieldValue2) person).getName() : "");
    label.setText(person == null && model != null ? String.valueOf(model) : "");
  }
}
