package app.issue;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Collects the parts of a column's specification: parts that are added accumulate in order, a part
 * that is set replaces the earlier part of the same class.
 */
class SpecBuilder {
  private final List parts = Collections15.arrayList();
  private final Map settings = Collections15.linkedHashMap();

  static SpecBuilder create() {
    return new SpecBuilder();
  }

  public SpecBuilder addPart(Object part) {
    parts.add(part);
    return this;
  }

  public SpecBuilder setPart(Object part) {
    if (part != null)
      settings.put(part.getClass(), part);
    return this;
  }
}
