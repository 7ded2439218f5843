package app.issue;

/**
 * Makes the column values of items as the value resolvers show them; looked up with the
 * ServiceLocator under its class.
 */
public class ValueFactoryService {
  private final RenderContext factory = new RenderContext();

  public RenderContext getFactory() {
    return factory;
  }
}
