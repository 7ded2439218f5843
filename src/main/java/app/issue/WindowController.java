package app.issue;

import org.almworks.util.TypedKey;

/**
 * The window of a component container: brought up to date when the window gains focus.
 */
public interface WindowController {
  TypedKey ROLE = TypedKey.create("windowController", WindowController.class);

  void refresh();
}
