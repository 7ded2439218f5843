package app.issue;

import org.almworks.util.TypedKey;

/**
 * Keeps the render context of a view, under KEY among the view's services.
 */
public class RenderContextHolder {
  public static final TypedKey KEY = TypedKey.create("renderContext", RenderContextHolder.class);

  private final RenderContext renderContext;

  public RenderContextHolder(RenderContext renderContext) {
    this.renderContext = renderContext;
  }

  public RenderContext getRenderContext() {
    return renderContext;
  }
}
