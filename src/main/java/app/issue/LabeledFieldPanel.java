/*
 * A transparent Swing panel that lays out label and field pairs in two columns, with right-aligned
 * labels and a cached grid.
 */
package app.issue;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class LabeledFieldPanel extends JPanel {
  private GridBuilder layoutState;

  public LabeledFieldPanel() {
    setOpaque(false);
  }

  @Override
  public void layout() {
    getGrid().layout(new PanelTarget(this));
  }

  @Override
  public Dimension getPreferredSize() {
    return getGrid().getPreferredSize();
  }

  public void addRow(JLabel label, JComponent field) {
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    // Clears the cached grid so the next layout or size query rebuilds it including the new pair.
    layoutState = null;
    add(label);
    add(field);
  }

  // two columns: labels on the left, their components on the right
  private GridBuilder getGrid() {
    if (layoutState != null) {
      return layoutState;
    }
    GridBuilder moduleColumn = new GridBuilder();
    moduleColumn.setGaps(5, 5);
    moduleColumn.addColumn();
    moduleColumn.addColumn();
    // Children are read two at a time, label then field, so the panel depends on components being
    // added only through addRow. An odd count throws on getComponent(i + 1).
    for (int i = 0; i < getComponentCount(); i += 2) {
      Component lab = getComponent(i);
      Component pan = getComponent(i + 1);
      moduleColumn.column(0).newCell().setComponent(lab);
      moduleColumn.column(1).newCell().setComponent(pan);
    }
    moduleColumn.column(0).complete();
    moduleColumn.column(1).complete();
    // The grid is cached until addRow resets it, so layout and getPreferredSize share one build.
    layoutState = moduleColumn;
    return moduleColumn;
  }
}
