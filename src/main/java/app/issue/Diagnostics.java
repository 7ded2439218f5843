package app.issue;

/**
 * Whether the program keeps diagnostic detail, such as the requests a connection sends, in its
 * log.
 */
public class Diagnostics {
  public static volatile boolean enabled;
}
