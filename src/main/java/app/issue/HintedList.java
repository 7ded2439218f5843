package app.issue;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * A list whose cells are drawn by a cell renderer of the program.
 */
public class HintedList extends JList {
  /**
   * Each cell shows the text and font style that the renderer draws for its value.
   */
  public void setRenderer(final CellRenderer renderer) {
    setCellRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
        boolean focused)
      {
        super.getListCellRendererComponent(list, null, index, selected, focused);
        CellCanvas canvas = new CellCanvas();
        renderer.render(new CellState(selected, false, getForeground(), getBackground()), canvas, value);
        setText(canvas.getText());
        setFont(getFont().deriveFont(canvas.getFontStyle()));
        return this;
      }
    });
  }

  /**
   * The list shows its values only: no row can be selected any more.
   */
  public void makeReadOnly() {
    clearSelection();
    setSelectionModel(new DefaultListSelectionModel() {
      public void setSelectionInterval(int index0, int index1) {
      }

      public void addSelectionInterval(int index0, int index1) {
      }
    });
  }

  public JComponent getSwingComponent() {
    return this;
  }
}
