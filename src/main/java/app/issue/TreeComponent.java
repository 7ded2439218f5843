/*
 * Shows a JTree in a scroll pane and draws each node through a CellRenderer. For each row the
 * renderer fills a fresh CellCanvas, and the canvas's text and font style go onto the standard
 * tree label. The tree has no model until setRoot gives it a new DefaultTreeModel.
 */
package app.issue;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * A tree in a scroll pane whose cells are drawn by a CellRenderer from the nodes.
 */
class TreeComponent extends JScrollPane {
  // no nodes until setRoot, so the renderer only ever sees the nodes it is given
  private final JTree tree = new JTree((TreeModel) null);
  private final TreeSelection selection = new TreeSelection(tree);

  TreeComponent() {
    setViewportView(tree);
  }

  public JTree getComponent() {
    return tree;
  }

  public TreeSelection getSelection() {
    return selection;
  }

  public void setShowsRootHandles(boolean show) {
    tree.setShowsRootHandles(show);
  }

  public void setRootVisible(boolean visible) {
    tree.setRootVisible(visible);
  }

  public void setLargeModel(boolean large) {
    tree.setLargeModel(large);
  }

  public void setRoot(TreeNode root) {
    tree.setModel(new DefaultTreeModel(root));
  }

  /**
   * The row count is read again on each pass, so rows revealed by an expansion are reached and
   * expanded too.
   */
  public void expandAll() {
    for (int row = 0; row < tree.getRowCount(); row++)
      tree.expandRow(row);
  }

  public void setCellRenderer(final CellRenderer renderer) {
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean focused)
      {
        CellCanvas canvas = new CellCanvas();
        // The renderer gets the selection and the label's default colors, and the second flag is
        // always false.
        renderer.render(new CellState(selected, false, getForeground(), getBackground()), canvas, value);
        // The default renderer is given the canvas text instead of the node, so the label shows
        // what the CellRenderer wrote.
        super.getTreeCellRendererComponent(tree, canvas.getText(), selected, expanded, leaf, row, focused);
        setFont(getFont().deriveFont(canvas.getFontStyle()));
        return this;
      }
    });
  }
}
