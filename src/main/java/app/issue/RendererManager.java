package app.issue;

import org.almworks.util.TypedKey;

/**
 * Stand-in for the host program's manager of the renderers that turn items into shown values;
 * the program registers it under ROLE, and this back end renders through RenderContext.
 */
public class RendererManager {
  public static final TypedKey ROLE = TypedKey.create("rendererManager", RendererManager.class);
}
