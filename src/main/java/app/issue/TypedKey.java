package app.issue;

import org.almworks.util.TypedKeyRegistry;

/**
 * The program's own keys, whose values may be stored and read back: those made here are
 * registered, so that reading a stored bean (such as a work-log edit kept with the issue) finds
 * them again by name.
 */
public class TypedKey extends org.almworks.util.TypedKey {
  protected TypedKey(String name, Class valueClass, TypedKeyRegistry registry) {
    super(name, valueClass, registry);
  }

  public static RegisteredKey create(String name, Class valueClass) {
    return RegisteredKey.create(name, valueClass);
  }

  /**
   * A key whose values are kept and sent as text.
   */
  public static RegisteredKey createUntyped(String name) {
    return RegisteredKey.create(name);
  }
}
