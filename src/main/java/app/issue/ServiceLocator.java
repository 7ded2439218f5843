package app.issue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program's shared services, each under its key (a class or a role key). The start registers
 * them; a key without a service gives null.
 */
public class ServiceLocator {
  private static final Map services = new ConcurrentHashMap();

  public static void register(Object key, Object service) {
    services.put(key, service);
  }

  public static Object get(Object key) {
    return services.get(key);
  }

  /**
   * Fails when no service is registered under the key.
   */
  public static Object require(Object key) {
    Object service = services.get(key);
    if (service == null)
      throw new IllegalStateException("no service " + key);
    return service;
  }
}
