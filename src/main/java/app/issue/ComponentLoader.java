package app.issue;

/**
 * The loader of a plug-in's components: the class loader that loaded the plug-in, from which its
 * classes and resources are read.
 */
public class ComponentLoader {
  private final ClassLoader classLoader;

  public ComponentLoader(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  public ClassLoader getClassLoader() {
    return classLoader;
  }
}
