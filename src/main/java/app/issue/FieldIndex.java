package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Finds configured fields by their ids.
 */
public class FieldIndex {
  /**
   * The fields by their ids.
   */
  public Map lookupAll(Collection fields) {
    Map result = Collections15.linkedHashMap();
    for (Iterator it = fields.iterator(); it.hasNext();) {
      ConfiguredField field = (ConfiguredField) it.next();
      result.put(field.getId(), field);
    }
    return result;
  }
}
