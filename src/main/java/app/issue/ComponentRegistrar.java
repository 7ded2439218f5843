package app.issue;

/**
 * Registers a logger for each of the three service classes.
 */
public class ComponentRegistrar implements RegistrarModule {
  public void registerAll(Registry registry) {
    registry.register(Logger.getLogger("jira"), JiraConnector.class);
    registry.register(IssueLinkService.LOG, IssueLinkService.class);
    registry.register(RemoteApiMonitor.LOG, RemoteApiMonitor.class);
  }
}
