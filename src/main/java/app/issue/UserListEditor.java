package app.issue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.almworks.util.Collections15;

/**
 * Edits the people of a field as their names in one line, between the config's separators. A
 * typed name stands for the person of that id or name, whom the upload looks up.
 */
public class UserListEditor extends JPanel {
  private final EditorConfig config;
  private final JTextField text;

  public UserListEditor(EditorConfig config, FieldModel model) {
    super(new BorderLayout());
    this.config = config;
    text = new JTextField(config.getColumns());
    text.setToolTipText(String.valueOf(model));
    add(text, BorderLayout.CENTER);
  }

  /**
   * Shows the names of the collector's value, a list, and sets it to the typed people when the
   * line is entered or left; the text field takes the field's id as its name.
   */
  public void bind(final EditableValue collector, String fieldId) {
    text.setName(fieldId);
    List values = (List) collector.getValue();
    StringBuilder names = new StringBuilder();
    if (values != null) {
      for (Iterator ii = values.iterator(); ii.hasNext();) {
        names.append(((FieldValue2) ii.next()).getName());
        if (ii.hasNext())
          names.append(config.getSeparator());
      }
    }
    text.setText(names.toString());
    ActionListener commit = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        List people = Collections15.arrayList();
        String[] typed = text.getText().split(Pattern.quote(config.getSeparator().trim()));
        for (int i = 0; i < typed.length; i++) {
          FieldValue2 person = toPerson(typed[i]);
          if (person != null)
            people.add(person);
        }
        collector.setValue(people);
      }
    };
    text.addActionListener(commit);
    text.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        commit.actionPerformed(null);
      }
    });
  }

  public JComponent getFocusComponent() {
    return text;
  }

  /**
   * The person that a typed name stands for; null for an empty name.
   */
  static FieldValue2 toPerson(String name) {
    String trimmed = name == null ? "" : name.trim();
    return trimmed.length() == 0 ? null : new ColumnValue(null, trimmed, SortKey.of(trimmed), trimmed, null);
  }
}
