package app.issue;

import org.almworks.util.TypedKey;

/**
 * The key of a component or service in a container, known by its name. Each key is distinct,
 * even when two have one name.
 */
public final class Logger extends TypedKey {
  private Logger(String name) {
    super(name, null);
  }

  public static Logger create(String name) {
    return new Logger(name);
  }

  public static Logger create(Class owner) {
    return new Logger(owner.getName());
  }
}
