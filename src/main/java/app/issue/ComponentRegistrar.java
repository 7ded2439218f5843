/*
 * Registers the connector, the issue link service and the remote API monitor with the component
 * container, each under its own role key.
 */
package app.issue;

public class ComponentRegistrar implements RegistrarModule {
  public void registerAll(ComponentContainer registry) {
    registry.registerImplementation(Logger.create("jira"), JiraConnector.class);
    registry.registerImplementation(IssueLinkService.LOG, IssueLinkService.class);
    registry.registerImplementation(RemoteApiMonitor.ROLE, RemoteApiMonitor.class);
  }
}
