package app.issue;

/**
 * Tells that an action cannot be done now: an update that throws it disables the action, a run
 * that throws it does nothing more.
 */
public class ActionException extends RuntimeException {
  public ActionException() {
  }

  public ActionException(String message) {
    super(message);
  }

  public static void check(boolean condition) {
    if (!condition)
      throw new ActionException();
  }

  public static Object notNull(Object value) {
    if (value == null)
      throw new ActionException();
    return value;
  }

  /**
   * The object as the class, when it is one; else the action cannot go on.
   */
  public static <T> T cast(Class<T> type, Object object) {
    if (!type.isInstance(object))
      throw new ActionException();
    return type.cast(object);
  }
}
