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
}
