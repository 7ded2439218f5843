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
  private String prototype;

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
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < columns; i++)
      text.append('m');
    prototype = text.toString();
    combo.setPrototypeDisplayValue(prototype);
  }

  /**
   * The items are shown as the writer writes them; the width prototype is shown as it is.
   */
  public void setFilter(final ValueWriter writer) {
    combo.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
        boolean focused)
      {
        if (value == prototype)
          return super.getListCellRendererComponent(list, value, index, selected, focused);
        TextCollector text = new TextCollector();
        writer.write(OutputFormat.DEFAULT, text, value);
        return super.getListCellRendererComponent(list, text.getText(), index, selected, focused);
      }
    });
  }

  /**
   * The items are shown as the renderer draws them; the width prototype is shown as it is.
   */
  public void setRenderer(final CellRenderer renderer) {
    combo.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
        boolean focused)
      {
        if (value == prototype || value == null)
          return super.getListCellRendererComponent(list, value, index, selected, focused);
        CellCanvas canvas = new CellCanvas();
        renderer.render(CellState.EMPTY, canvas, value);
        return super.getListCellRendererComponent(list, canvas.getText(), index, selected, focused);
      }
    });
  }

  /**
   * An unavailable selector offers nothing and cannot be used.
   */
  public void setDisplayMode(DisplayMode mode) {
    if (mode == DisplayMode.UNAVAILABLE) {
      setModel(new SelectionModel());
      setEnabled(false);
    }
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
