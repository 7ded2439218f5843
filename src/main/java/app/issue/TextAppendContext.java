package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * The state of one walk over a text's nodes; a new walk takes a new instance.
 */
public class TextAppendContext implements FormatState {
  private final Map values = Collections15.hashMap();

  public Object get(TypedKey key) {
    return values.get(key);
  }

  public void put(TypedKey key, Object value) {
    values.put(key, value);
  }

  public void remove(TypedKey key) {
    values.remove(key);
  }
}
