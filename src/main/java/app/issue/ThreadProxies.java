package app.issue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import org.almworks.util.Log;

/**
 * Proxies that hand the calls of an interface to another thread. A call without a result runs on
 * the executor and the caller waits for it, so what it did is seen once the call returns; calls
 * with a result run at once on the caller's thread.
 */
public class ThreadProxies {
  public static Object lookup(Object target, Class iface, BackgroundExecutor executor) {
    InvocationHandler handler = (proxy, method, args) -> {
      if (method.getReturnType() != void.class)
        return invoke(target, method, args);
      executor.compute(() -> {
        try {
          invoke(target, method, args);
        } catch (Throwable e) {
          Log.error(e);
        }
        return null;
      });
      return null;
    };
    return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, handler);
  }

  private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }
}
