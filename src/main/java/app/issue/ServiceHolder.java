package app.issue;

/**
 * The program's shared value services: the value resolver and the render context that turns
 * stored items into shown values. The start creates it and registers it with ServiceLocator under
 * its class.
 */
public class ServiceHolder implements RenderProvider {
  private final ValueResolver resolver;
  private final RenderContext renderContext;

  public ServiceHolder(ValueResolver resolver, RenderContext renderContext) {
    this.resolver = resolver;
    this.renderContext = renderContext;
  }

  public ValueResolver getResolver() {
    return resolver;
  }

  public RenderContext getRenderContext() {
    return renderContext;
  }
}
