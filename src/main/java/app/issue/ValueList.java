package app.issue;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * A list of values that can change: readers iterate over the values it holds now, listeners hear
 * when they change.
 */
public class ValueList {
  public static final ValueList EMPTY = new ValueList();

  private final ValueModel values = ValueModel.create();

  public List getValues() {
    List list = (List) values.getValue();
    return list == null ? Collections.EMPTY_LIST : list;
  }

  public void setValues(List list) {
    values.setValue(list == null ? null : Collections.unmodifiableList(Collections15.arrayList(list)));
  }

  public Iterator iterator() {
    return getValues().iterator();
  }

  public void addListener(Lifespan life, Refreshable listener) {
    values.addChangeListener(life, listener);
  }
}
