package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A drop-down selector of one value: the items and the selected item come from its model.
 */
public class CommentTextArea extends JPanel {
  private final JComboBox combo = new JComboBox();
  private SelectionModel model = new SelectionModel();

  public CommentTextArea() {
    super(new BorderLayout());
    combo.setModel(model);
    add(combo, BorderLayout.CENTER);
  }

  public CommentTextArea(int columns) {
    this();
    setColumns(columns);
  }

  /**
   * The drop-down list shows at most this many rows without scrolling.
   */
  public void setVisibleRowLimit(int rows) {
    combo.setMaximumRowCount(rows);
  }

  /**
   * The selector is as wide as this many characters.
   */
  public void setColumns(int columns) {
    StringBuilder prototype = new StringBuilder();
    for (int i = 0; i < columns; i++)
      prototype.append('m');
    combo.setPrototypeDisplayValue(prototype.toString());
  }

  /**
   * The items are shown as the writer writes them.
   */
  public void setFilter(final ValueWriter writer) {
    combo.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
        boolean focused)
      {
        TextCollector text = new TextCollector();
        writer.write(OutputFormat.DEFAULT, text, value);
        return super.getListCellRendererComponent(list, text.getText(), index, selected, focused);
      }
    });
  }

  public SelectionModel getModel() {
    return model;
  }

  public void setModel(ValueModel model) {
    this.model = (SelectionModel) model;
    combo.setModel(this.model);
  }

  public JComponent getComponent() {
    return combo;
  }

  public JComponent getFocusComponent() {
    return combo;
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    combo.setEnabled(enabled);
  }
}
