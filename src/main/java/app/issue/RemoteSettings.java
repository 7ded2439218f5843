package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The state that a connection's remote tasks share while the program runs: the session token,
 * the server version, upload attempts, the login lock. Keys are TypedKeys or plain strings.
 */
public class RemoteSettings {
  private final Map myValues = Collections15.hashMap();

  /**
   * The value under the key, or null; the caller's type is taken as the value's.
   */
  public synchronized <T> T get(Object key) {
    return (T) myValues.get(key);
  }

  /**
   * The time stored under a string key, such as an upload attempt's, or 0 when there is none.
   */
  public synchronized long get(String key) {
    Long value = (Long) myValues.get(key);
    return value == null ? 0L : value.longValue();
  }

  public synchronized String getSetting(String key) {
    return (String) myValues.get(key);
  }

  public synchronized void setSetting(String key, String value) {
    myValues.put(key, value);
  }

  public synchronized void removeSetting(String key) {
    myValues.remove(key);
  }

  /**
   * A null value removes the key.
   */
  public synchronized void put(Object key, Object value) {
    if (value == null)
      myValues.remove(key);
    else
      myValues.put(key, value);
  }

  public synchronized void remove(Object key) {
    myValues.remove(key);
  }

  /**
   * Forgets every value, such as the session of a login that is no longer valid.
   */
  public synchronized void clear() {
    myValues.clear();
  }
}
