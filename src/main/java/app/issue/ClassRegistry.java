package app.issue;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The program's class aliases by name: which plug-in serves a class that saved data names.
 */
public class ClassRegistry {
  private static final ClassRegistry INSTANCE = new ClassRegistry();

  private final Map aliases = Collections15.hashMap();

  public static ClassRegistry getInstance() {
    return INSTANCE;
  }

  /**
   * A later alias of the same name replaces the earlier one.
   */
  public synchronized void add(ClassAlias alias) {
    aliases.put(alias.getName(), alias);
  }
}
