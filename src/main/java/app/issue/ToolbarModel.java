package app.issue;

import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import org.almworks.util.Collections15;

/**
 * The actions offered on a field's editor, as the menu of the editor.
 */
public class ToolbarModel {
  private final List actions = Collections15.arrayList();

  public void add(Action action) {
    actions.add(action);
  }

  public JPopupMenu createMenu() {
    JPopupMenu menu = new JPopupMenu();
    for (Iterator ii = actions.iterator(); ii.hasNext();)
      menu.add((Action) ii.next());
    return menu;
  }
}
