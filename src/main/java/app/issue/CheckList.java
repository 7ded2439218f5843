package app.issue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * A list whose entries carry check boxes. The checked entries are the selection of its selection
 * model; a click or the space key toggles the entry under it.
 */
public class CheckList extends JPanel {
  private final JList list;
  private final SelectionModel selectionModel = new SelectionModel();
  private final Controller controller = new Controller();
  private CellRenderer renderer;

  public CheckList(ListModel model) {
    super(new BorderLayout());
    list = new JList(model);
    list.setCellRenderer(new CheckRenderer());
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int index = list.locationToIndex(e.getPoint());
        if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint()))
          toggle(index);
      }
    });
    list.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && list.getSelectedIndex() >= 0)
          toggle(list.getSelectedIndex());
      }
    });
    add(list, BorderLayout.CENTER);
  }

  private void toggle(int index) {
    Object item = list.getModel().getElementAt(index);
    List selection = selectionModel.getSelection();
    if (!selection.remove(item))
      selection.add(item);
    selectionModel.setSelection(selection);
    list.repaint();
  }

  public SelectionModel getSelectionModel() {
    return selectionModel;
  }

  public JList getListComponent() {
    return list;
  }

  public Component getFocusComponent() {
    return list;
  }

  public Controller getController() {
    return controller;
  }

  /**
   * The entries are shown as the renderer draws them; without one, as their text.
   */
  public void setRenderer(CellRenderer renderer) {
    this.renderer = renderer;
    list.repaint();
  }

  /**
   * Acts on the drop-down that shows the list.
   */
  public class Controller {
    /**
     * Closes the pop-up that holds the list, if it is in one.
     */
    public void hidePopup() {
      Component popup = SwingUtilities.getAncestorOfClass(JPopupMenu.class, CheckList.this);
      if (popup != null)
        popup.setVisible(false);
    }
  }

  private class CheckRenderer implements ListCellRenderer {
    private final JCheckBox box = new JCheckBox();

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
      boolean focused)
    {
      if (renderer == null) {
        box.setText(String.valueOf(value));
      } else {
        CellCanvas canvas = new CellCanvas();
        renderer.render(CellState.EMPTY, canvas, value);
        box.setText(canvas.getText());
      }
      box.setSelected(selectionModel.getSelection().contains(value));
      box.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
      box.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
      return box;
    }
  }
}
