package app.issue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.almworks.util.detach.Detach;
import org.almworks.util.detach.Lifespan;

/**
 * Listeners of one interface, each kept until its lifespan ends. The dispatcher implements the
 * interface and passes every call on to all listeners in the order they were added.
 */
public class ListenerSet {
  private final List listeners = new CopyOnWriteArrayList();
  private final Object dispatcher;

  private ListenerSet(Class listenerClass) {
    dispatcher = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[] {listenerClass},
      new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
          if (method.getDeclaringClass() == Object.class)
            return "equals".equals(method.getName()) ? Boolean.valueOf(proxy == args[0]) : method.invoke(this, args);
          for (Object listener : listeners)
            method.invoke(listener, args);
          return null;
        }
      });
  }

  public static ListenerSet create(Class listenerClass) {
    return new ListenerSet(listenerClass);
  }

  public void add(Lifespan life, final Object listener) {
    if (life.isEnded())
      return;
    listeners.add(listener);
    life.add(new Detach() {
      protected void doDetach() {
        listeners.remove(listener);
      }
    });
  }

  public Object getDispatcher() {
    return dispatcher;
  }
}
