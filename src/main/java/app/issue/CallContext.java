package app.issue;

/**
 * A call to a connection's services made for a user: the container that the services are found
 * in, and the user's item in the local store.
 */
public class CallContext {
  private final ComponentContainer services;
  private Artifact user;

  private CallContext(ComponentContainer services) {
    this.services = services;
  }

  public static CallContext create(ComponentContainer services) {
    return new CallContext(services);
  }

  public void setContext(Artifact user) {
    this.user = user;
  }
}
