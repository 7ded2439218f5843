package app.issue;

/**
 * The key a service is registered under in a container: one role per service class.
 */
public final class ServiceRole {
  private final Class serviceClass;

  private ServiceRole(Class serviceClass) {
    this.serviceClass = serviceClass;
  }

  public static ServiceRole create(Class serviceClass) {
    return new ServiceRole(serviceClass);
  }

  public Class getServiceClass() {
    return serviceClass;
  }

  public String toString() {
    return "role:" + serviceClass.getName();
  }
}
