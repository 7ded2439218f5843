package app.issue;

/**
 * The state of a connection's web session: whether the user must log in before the next request.
 */
public class SessionState {
  private final boolean required;

  public SessionState(boolean required) {
    this.required = required;
  }

  public boolean isRequired() {
    return required;
  }
}
