package app.issue;

import java.awt.Component;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.almworks.util.Collections15;

/**
 * How one links tree is shown: its root, its columns, the column its links are sorted by, and the
 * expander of its nodes. The session of a tree is kept on the tree.
 */
class TreeSession {
  private static final ComponentKey SESSION_KEY = ComponentKey.create("treeSession");

  private final LinkTree tree;
  private final TreeExpander expander;
  private List columns = Collections15.emptyList();
  private ColumnBuilder.BuiltColumn sortColumn;
  private boolean ascending;

  TreeSession(LinkTree tree) {
    this.tree = tree;
    expander = new TreeExpander(tree);
    SESSION_KEY.put(tree, this);
  }

  /**
   * The session made for the tree, or null.
   */
  static TreeSession of(LinkTree tree) {
    return (TreeSession) SESSION_KEY.get(tree);
  }

  void setRoot(LinkTreeNode root) {
    tree.setRoot(root);
  }

  LinkTree getTable() {
    return tree;
  }

  TreeExpander getExpander() {
    return expander;
  }

  void setColumns(List columns) {
    this.columns = columns;
  }

  void setSortColumn(ColumnDescriptor column, boolean ascending) {
    sortColumn = (ColumnBuilder.BuiltColumn) column;
    this.ascending = ascending;
  }

  /**
   * Sorts the links of each group by the sort column's comparator; groups keep their order.
   */
  void sort(LinkTreeNode root) {
    Comparator comparator = sortColumn == null ? null : (Comparator) sortColumn.get("comparator");
    if (comparator == null)
      return;
    if (!ascending)
      comparator = Collections.reverseOrder(comparator);
    for (int i = 0; i < root.getChildCount(); i++) {
      LinkTreeNode group = root.getChild(i);
      List links = Collections15.arrayList();
      for (int j = 0; j < group.getChildCount(); j++)
        links.add(group.getChild(j));
      final Comparator byValue = comparator;
      Collections.sort(links, new Comparator() {
        public int compare(Object a, Object b) {
          return byValue.compare(valueOf((LinkTreeNode) a), valueOf((LinkTreeNode) b));
        }
      });
      group.removeAllChildren();
      for (Iterator ii = links.iterator(); ii.hasNext();)
        group.add((LinkTreeNode) ii.next());
    }
  }

  private static Object valueOf(LinkTreeNode node) {
    ComponentPair pair = (ComponentPair) node.getUserObject();
    return pair == null ? null : pair.getFirst();
  }

  /**
   * Each row shows the text that the renderers of the columns draw for its node's value, one after
   * another.
   */
  void initView() {
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree view, Object node, boolean selected, boolean expanded,
        boolean leaf, int row, boolean focused)
      {
        super.getTreeCellRendererComponent(view, null, selected, expanded, leaf, row, focused);
        CellCanvas canvas = new CellCanvas();
        CellState state = new CellState(selected, false, getForeground(), getBackground());
        for (Iterator ii = columns.iterator(); ii.hasNext();) {
          CellRenderer renderer = (CellRenderer) ((ColumnBuilder.BuiltColumn) ii.next()).get("renderer");
          if (renderer != null)
            renderer.render(state, canvas, valueOf((LinkTreeNode) node));
        }
        setText(canvas.getText());
        return this;
      }
    });
  }

  void setRootVisible(boolean visible) {
    tree.setRootVisible(visible);
  }

  void setShowLines(boolean show) {
    tree.putClientProperty("JTree.lineStyle", show ? "Angled" : "None");
  }
}
