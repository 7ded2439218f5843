package app.issue;

/**
 * Rewrites text before it reaches the log, for example to hide passwords.
 */
public interface TextFilter {
  String mask(String content);
}
