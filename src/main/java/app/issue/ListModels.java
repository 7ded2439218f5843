package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Swing list models made from plain collections.
 */
public class ListModels {
  /**
   * A list model of the collection's elements in its iteration order; later changes of the
   * collection are not seen.
   */
  public static ListModel of(Object... items) {
    return fromCollection(Arrays.asList(items));
  }

  public static ListModel fromCollection(Collection items) {
    DefaultListModel model = new DefaultListModel();
    for (Iterator ii = items.iterator(); ii.hasNext();)
      model.addElement(ii.next());
    return model;
  }
}
