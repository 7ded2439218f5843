package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Base of the closed sets of named constants. Each constant registers itself under its class, in
 * declaration order, so allOf can list them.
 */
public abstract class EnumBase {
  private static final Map instances = Collections15.hashMap();
  private final String name;

  protected EnumBase(String name) {
    this.name = name;
    synchronized (instances) {
      List list = (List) instances.get(getClass());
      if (list == null)
        instances.put(getClass(), list = Collections15.arrayList());
      list.add(this);
    }
  }

  public String toString() {
    return name;
  }

  protected static Collection allOf(Class enumClass) {
    synchronized (instances) {
      List list = (List) instances.get(enumClass);
      return list == null ? Collections.emptyList() : Collections.unmodifiableList(Collections15.arrayList(list));
    }
  }
}
