package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * A node of an item tree: its data and its child nodes in order.
 */
public class TreeNodeWrapper {
  private final Object data;
  private final List<TreeNodeWrapper> children = Collections15.arrayList();

  public TreeNodeWrapper(Object data) {
    this.data = data;
  }

  public Object getData() {
    return data;
  }

  public void add(TreeNodeWrapper child) {
    children.add(child);
  }

  public int getChildCount() {
    return children.size();
  }

  public TreeNodeWrapper getChild(int index) {
    return children.get(index);
  }
}
