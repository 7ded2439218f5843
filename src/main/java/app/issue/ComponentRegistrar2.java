package app.issue;

public class ComponentRegistrar2 implements ComponentModule {
  public void register(RegistrationContext context) {
    // Each call registers a new TimeTrackingProvider.
    context.registerComponent(TrackingKeys.TIME_TRACKING, new TimeTrackingProvider());
  }
}
