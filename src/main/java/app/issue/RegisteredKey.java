/*
 * Creates typed keys that all join one static registry, so a key made under a name can later be
 * fetched through find with that name. The one-argument factory types its key as String.
 */
package app.issue;

import org.almworks.util.TypedKeyRegistry;

public class RegisteredKey extends TypedKey {

  private static final TypedKeyRegistry REGISTRY = new TypedKeyRegistry();

  protected RegisteredKey(String name, Class type) {
    super(name, type, REGISTRY);
  }

  /**
   * createInteger is package-private. The typed, string and boolean factories are public.
   */
  public static RegisteredKey create(String name, Class type) {
    return new RegisteredKey(name, type);
  }

  public static RegisteredKey create(String name) {
    return create(name, String.class);
  }

  static RegisteredKey createInteger(String name) {
    return create(name, Integer.class);
  }

  public static RegisteredKey createBoolean(String name) {
    return create(name, Boolean.class);
  }

  /**
   * Returns whatever the shared registry holds under the name, cast to RegisteredKey.
   */
  public static RegisteredKey find(String name) {
    return (RegisteredKey) REGISTRY.getKey(name);
  }
}
