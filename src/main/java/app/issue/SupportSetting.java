package app.issue;

/**
 * Whether a connection offers a link to its server's support page.
 */
public interface SupportSetting {
  boolean isEnabled();
}
