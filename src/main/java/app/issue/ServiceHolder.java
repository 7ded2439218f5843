package app.issue;

/**
 * The program's shared value services. The start creates it and registers it with ServiceLocator
 * under its class.
 */
public class ServiceHolder {
  private final ValueResolver resolver;

  public ServiceHolder(ValueResolver resolver) {
    this.resolver = resolver;
  }

  public ValueResolver getResolver() {
    return resolver;
  }
}
