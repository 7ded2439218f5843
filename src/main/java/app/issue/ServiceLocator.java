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
   * The service registered under its class, or null.
   */
  public static <T> T lookup(Class<T> type) {
    return type.cast(services.get(type));
  }

  /**
   * The service registered under the key, or null when there is none.
   */
  public static Object find(Object key) {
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
