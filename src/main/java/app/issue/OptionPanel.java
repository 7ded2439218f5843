/*
 * Shows an OptionModel as a column of radio buttons in one group, with a label under them. Each
 * model change calls update, which rebuilds the buttons only when the option list differs and
 * otherwise just moves the selection. Clicking a button sets the model's pick.
 */
package app.issue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

/**
 * A button for each option of a model, of which one is picked; a label may name the picked one.
 */
class OptionPanel extends JPanel {
  private final OptionModel model;
  private final CellRenderer renderer;
  private final JLabel label = new JLabel();
  private List shown;
  private ButtonGroup group = new ButtonGroup();

  OptionPanel(OptionModel model, CellRenderer renderer, boolean labelVisible) {
    this.model = model;
    this.renderer = renderer;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    label.setVisible(labelVisible);
    update();
    model.addChangeListener(Lifespan.FOREVER, new Refreshable() {
      public void refresh() {
        update();
      }
    });
  }

  /**
   * The buttons are made anew only when the options change.
   */
  private void update() {
    List options = model.getItems();
    Object picked = model.getSelectedItem();
    // List equality compares elements in order, so the same options in a new list keep the
    // buttons; shown starts null, so the first call builds them.
    if (!options.equals(shown)) {
      shown = options;
      removeAll();
      group = new ButtonGroup();
      for (Iterator ii = options.iterator(); ii.hasNext();) {
        final Object option = ii.next();
        JRadioButton button = new JRadioButton(textOf(option));
        button.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            model.setSelectedItem(option);
          }
        });
        group.add(button);
        add(button);
      }
      add(label);
      revalidate();
    }
    // Cleared first so that a pick not among the options leaves no button selected.
    group.clearSelection();
    // Relies on the buttons being the first children, in option order, before the label.
    for (int i = 0; i < options.size(); i++)
      ((JRadioButton) getComponent(i)).setSelected(Util.equals(options.get(i), picked));
    label.setText(picked == null ? "" : textOf(picked));
    repaint();
  }

  private String textOf(Object option) {
    CellCanvas canvas = new CellCanvas();
    renderer.render(CellState.EMPTY, canvas, option);
    return canvas.getText();
  }
}
