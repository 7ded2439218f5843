package app.issue;

import java.util.Arrays;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * A value list that follows another: its values are those of the source that pass the filter,
 * then the extra values. It follows the source, and takes each filter pushed to it, until the
 * lifespan ends.
 */
class MappedList extends ValueList implements FilterSink {
  private final ValueList source;
  private final List extra;
  private AbstractFilter filter;

  private MappedList(ValueList source, AbstractFilter filter, Object[] extra) {
    this.source = source;
    this.filter = filter;
    this.extra = Arrays.asList(extra);
  }

  public static MappedList wrap(Lifespan life, ValueList source) {
    return follow(life, new MappedList(source, null, new Object[0]));
  }

  public static ValueList filter(Lifespan life, ValueList source, AbstractFilter filter) {
    return follow(life, new MappedList(source, filter, new Object[0]));
  }

  public static ValueList append(Lifespan life, ValueList source, Object[] extra) {
    return follow(life, new MappedList(source, null, extra));
  }

  private static MappedList follow(Lifespan life, final MappedList list) {
    list.update();
    list.source.addListener(life, new Refreshable() {
      public void refresh() {
        list.update();
      }
    });
    return list;
  }

  public void push(AbstractFilter filter) {
    synchronized (this) {
      this.filter = filter;
    }
    update();
  }

  private synchronized void update() {
    AbstractFilter current;
    synchronized (this) {
      current = filter;
    }
    List values = current == null ? Collections15.arrayList(source.getValues()) : current.filter(source.getValues());
    values.addAll(extra);
    setValues(values);
  }
}
