/*
 * Registers a TimeTrackingProvider under TimeTrackingSupport.ROLE in the given container.
 */
package app.issue;

public class ComponentRegistrar2 implements RegistrarModule {
  public void registerAll(ComponentContainer context) {
    context.register(TimeTrackingSupport.ROLE, new TimeTrackingProvider());
  }
}
