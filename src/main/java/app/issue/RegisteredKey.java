package app.issue;

import org.almworks.util.TypedKey;
import org.almworks.util.TypedKeyRegistry;

/**
 * All keys share one static registry, so find looks any key up by its exact name.
 */
public class RegisteredKey extends TypedKey {

  private static final TypedKeyRegistry REGISTRY = new TypedKeyRegistry();

  protected RegisteredKey(String name, Class type) {
    super(name, type, REGISTRY);
  }

  /**
   * newKey and integerKey are package-private. Only the string and boolean factories are public.
   */
  static RegisteredKey newKey(String name, Class type) {
    return new RegisteredKey(name, type);
  }

  public static RegisteredKey stringKey(String name) {
    return newKey(name, String.class);
  }

  static RegisteredKey integerKey(String name) {
    return newKey(name, Integer.class);
  }

  public static RegisteredKey booleanKey(String name) {
    return newKey(name, Boolean.class);
  }

  public static RegisteredKey find(String name) {
    return (RegisteredKey) REGISTRY.getKey(name);
  }
}
