package app.issue;

/**
 * A class name that saved data may name, with what it stands for and the class loader of the
 * plug-in that now serves it.
 */
public class ClassAlias {
  private final String name;
  private final ClassKinds kind;
  private final ClassLoader loader;

  public ClassAlias(String name, ClassKinds kind, ClassLoader loader) {
    this.name = name;
    this.kind = kind;
    this.loader = loader;
  }

  public String getName() {
    return name;
  }
}
