package app.issue;

import java.util.Collection;
import java.util.Iterator;

/**
 * The items that hold one of the values under one of the fields. A field is given by its key or
 * by its binding.
 */
public class FieldMatch implements Expression {
  /**
   * Any field holding any of the values is enough.
   */
  public static final int MATCH_ANY = 0;

  private final Collection fields;
  private final Collection values;

  public FieldMatch(Collection fields, Collection values, int mode) {
    assert mode == MATCH_ANY : mode;
    this.fields = fields;
    this.values = values;
  }

  public boolean matches(ArtifactValue item) {
    for (Iterator ii = fields.iterator(); ii.hasNext();) {
      Object field = ii.next();
      Object attribute = field instanceof FieldBinding ? ((FieldBinding) field).getKey2() : field;
      Object value = item.get(attribute);
      if (value != null && values.contains(value))
        return true;
    }
    return false;
  }
}
