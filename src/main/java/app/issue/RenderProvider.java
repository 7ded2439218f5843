package app.issue;

import org.almworks.util.TypedKey;

/**
 * Gives the context in which a connection's field values are rendered as text.
 */
public interface RenderProvider {
  TypedKey ROLE = TypedKey.create("renderProvider", RenderProvider.class);

  RenderContext getRenderContext();
}
