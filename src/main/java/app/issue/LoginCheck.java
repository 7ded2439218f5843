package app.issue;

/**
 * Tells whether the server has to be logged in to before a request is made.
 */
public interface LoginCheck {
  boolean isLoginRequired();
}
