package app.issue;

import org.almworks.util.TypedKey;
import org.picocontainer.MutablePicoContainer;
import org.picocontainer.defaults.CachingComponentAdapterFactory;
import org.picocontainer.defaults.ConstructorInjectionComponentAdapterFactory;
import org.picocontainer.defaults.DefaultPicoContainer;

/**
 * Holds the program's components under their keys. A child container sees its parent's
 * components; components that it creates get their constructor arguments from it by type.
 */
public class ComponentContainer implements ComponentContext, ServiceGateway {
  public static final TypedKey SELF_KEY = TypedKey.create("componentContainer");

  private final MutablePicoContainer pico;
  private final String name;

  public ComponentContainer(String name) {
    // The connection's parts are classes of this package that need not be public.
    this(new DefaultPicoContainer(new CachingComponentAdapterFactory(new ConstructorInjectionComponentAdapterFactory(true))), name);
  }

  private ComponentContainer(MutablePicoContainer pico, String name) {
    this.pico = pico;
    this.name = name;
  }

  public ComponentContainer createContainer(String name) {
    return new ComponentContainer(pico.makeChildContainer(), name);
  }

  public void register(Object key, Object component) {
    pico.registerComponentInstance(key, component);
  }

  /**
   * The component under the key is an object of the class, made from this container when it is
   * first asked for.
   */
  public void registerImplementation(Object key, Class type) {
    pico.registerComponentImplementation(key, type);
  }

  /**
   * The component under the key, here or in a parent; a class as key, or a service role, also
   * finds a component of that class. Null when there is none.
   */
  public Object get(Object key) {
    Object component = pico.getComponentInstance(key);
    if (component == null && key instanceof Class)
      component = pico.getComponentInstanceOfType((Class) key);
    if (component == null && key instanceof ServiceRole)
      component = pico.getComponentInstanceOfType(((ServiceRole) key).getServiceClass());
    return component;
  }

  /**
   * Like get; but a class as key that finds nothing gets an object of that class, created from
   * this container and kept.
   */
  public Object getComponent(Object key) {
    return key instanceof Class ? getComponent((Class) key, true) : get(key);
  }

  public Object getComponent(Class type, boolean create) {
    Object component = get(type);
    if (component == null && create) {
      // Made aside and kept only when done, so that a component it creates meanwhile finds what it
      // registered under its own keys, not the one under construction; one that registered itself
      // is kept there alone.
      component = instantiate(type, type.getName());
      if (get(type) == null)
        pico.registerComponentInstance(type, component);
    }
    return component;
  }

  /**
   * A new object of the class, its constructor arguments taken from this container. It is not kept.
   */
  public Object instantiate(Class type, String name) {
    MutablePicoContainer scratch = pico.makeChildContainer();
    try {
      scratch.registerComponentImplementation(name, type);
      return scratch.getComponentInstance(name);
    } finally {
      pico.removeChildContainer(scratch);
    }
  }

  public String toString() {
    return "container " + name;
  }
}
