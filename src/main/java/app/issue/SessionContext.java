package app.issue;

import java.util.HashMap;
import java.util.Map;
import org.almworks.util.TypedKey;

/**
 * Values staged for one edit or render, each under its TypedKey. Attributes load into it from a
 * handle, are read and changed here, and are stored back from it.
 */
public class SessionContext extends HashMap {
  public SessionContext() {
  }

  /**
   * A copy: later changes to either context do not show in the other.
   */
  public SessionContext(Map source) {
    super(source);
  }

  public Object getValue(TypedKey key) {
    return key.getFrom(this);
  }

  public void putValue(TypedKey key, Object value) {
    key.putTo(this, value);
  }

  public void reset() {
    clear();
  }
}
